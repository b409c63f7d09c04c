// Small stand-in for androidx.core.app.ActivityCompat, written for this project:
// asks the platform for runtime permissions; the answer comes to the activity's
// onRequestPermissionsResult.
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
