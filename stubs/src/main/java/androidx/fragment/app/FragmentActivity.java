// Small stand-in for androidx.fragment.app.FragmentActivity, written for this project.
// It owns the FragmentManager, passes its own lifecycle on to the fragments, and brings a result
// that a fragment asked for back to that fragment once.
package androidx.fragment.app;

import android.content.Intent;
import android.util.SparseArray;

import androidx.activity.ComponentActivity;

public class FragmentActivity extends ComponentActivity {

    private final FragmentManager fragmentManager = new FragmentManager(this);
    // Fragments waiting for a result, by slot; the slot travels in the upper 16 bits of the
    // request code given to the platform, the fragment's own code in the lower 16.
    private final SparseArray<Fragment> resultFragments = new SparseArray<>();

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        int slot = 0;
        while (resultFragments.get(slot) != null) {
            slot++;
        }
        resultFragments.put(slot, fragment);
        startActivityForResult(intent, ((slot + 1) << 16) + (requestCode & 0xffff));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int slot = (requestCode >> 16) - 1;
        Fragment fragment = slot >= 0 ? resultFragments.get(slot) : null;
        if (fragment != null) {
            resultFragments.remove(slot);
            fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragmentManager.dispatchState(Fragment.ACTIVITY_CREATED);
        fragmentManager.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragmentManager.dispatchState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        fragmentManager.dispatchState(Fragment.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragmentManager.dispatchState(Fragment.ACTIVITY_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragmentManager.dispatchState(-1);
        super.onDestroy();
    }
}
