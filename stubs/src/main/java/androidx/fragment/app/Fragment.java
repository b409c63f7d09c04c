// Small stand-in for androidx.fragment.app.Fragment, written for this project.
// The FragmentManager that holds a fragment drives its callbacks (see FragmentManager.moveToState);
// after a removal the instance is detached again and may be added anew.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    // Lifecycle steps, in the order a fragment goes up through them.
    static final int INITIALIZING = 0;
    static final int ACTIVITY_CREATED = 1;
    static final int STARTED = 2;
    static final int RESUMED = 3;

    int state = INITIALIZING;
    FragmentActivity host;
    FragmentManager manager;
    int containerId;
    View view;

    private Bundle arguments;

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return host;
    }

    public Context getContext() {
        return host;
    }

    private FragmentActivity requireHost() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return host;
    }

    public final String getString(int resId) {
        return requireHost().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return requireHost().getString(resId, formatArgs);
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public void startActivity(Intent intent) {
        requireHost().startActivity(intent);
    }

    /** The result comes back once, to this fragment's onActivityResult, with the same code. */
    public void startActivityForResult(Intent intent, int requestCode) {
        requireHost().startActivityFromFragment(this, intent, requestCode);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
