// Stand-in for the entry class of an image loading library (obfuscated as c.a.a.e): t(context)
// gives a request manager that loads images into ImageViews.
package c.a.a;

import android.content.Context;

public class e {

    private static final e INSTANCE = new e();

    private e() {
    }

    public static l t(Context context) {
        return new l(INSTANCE, null, null, context);
    }
}
