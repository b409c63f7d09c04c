// Small stand-in for androidx.appcompat.app.AppCompatActivity, written for this project:
// the app's activities only need what FragmentActivity gives (getSupportFragmentManager).
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
