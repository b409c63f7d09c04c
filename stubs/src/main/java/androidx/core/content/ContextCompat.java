// Small stand-in for androidx.core.content.ContextCompat, written for this project:
// the two helpers the app calls, passed straight to the platform (API 23+).
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
