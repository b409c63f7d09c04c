// Small stand-in for androidx.activity.ComponentActivity, written for this project:
// the base of FragmentActivity; it adds nothing the app uses to android.app.Activity.
package androidx.activity;

import android.app.Activity;

public class ComponentActivity extends Activity {
}
