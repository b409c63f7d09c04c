// Small stand-in for androidx.fragment.app.FragmentManager, written for this project.
// It keeps the fragments added to one FragmentActivity, puts their views into the container
// views, and moves them through their callbacks as far as the activity has come:
// onCreateView, onViewCreated, onActivityCreated, onStart, onResume, and back down through
// onPause, onStop, onDestroyView, onDestroy.
// Transactions committed before the activity's first onStart run at that onStart; later ones
// run at once (or right after the one that is running, if committed from inside it).
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private final FragmentActivity activity;
    private final List<Fragment> added = new ArrayList<>();
    private final List<FragmentTransaction> pending = new ArrayList<>();
    // The step the activity has reached (Fragment.INITIALIZING until its first onStart);
    // -1 once it is destroyed.
    private int hostState = Fragment.INITIALIZING;
    private boolean executing;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The fragment that was last added to the container with this view id and is still there. */
    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).containerId == id) {
                return added.get(i);
            }
        }
        return null;
    }

    void enqueue(FragmentTransaction transaction) {
        pending.add(transaction);
        if (hostState >= Fragment.ACTIVITY_CREATED) {
            executePending();
        }
    }

    private void executePending() {
        if (executing) {
            return;
        }
        executing = true;
        try {
            while (!pending.isEmpty()) {
                pending.remove(0).run();
            }
        } finally {
            executing = false;
        }
    }

    void add(int containerId, Fragment fragment) {
        if (added.contains(fragment)) {
            return;
        }
        // A cached instance still held by another (unfinished) activity leaves it first.
        if (fragment.manager != null) {
            fragment.manager.remove(fragment);
        }
        fragment.manager = this;
        fragment.host = activity;
        fragment.containerId = containerId;
        added.add(fragment);
        moveToState(fragment, hostState);
    }

    void replace(int containerId, Fragment fragment) {
        for (Fragment old : new ArrayList<>(added)) {
            if (old.containerId == containerId && old != fragment) {
                remove(old);
            }
        }
        add(containerId, fragment);
    }

    void remove(Fragment fragment) {
        moveToState(fragment, Fragment.INITIALIZING);
        added.remove(fragment);
        fragment.manager = null;
        fragment.host = null;
    }

    /** Called by FragmentActivity as it goes through its own lifecycle. */
    void dispatchState(int state) {
        hostState = state;
        if (state >= Fragment.ACTIVITY_CREATED) {
            executePending();
        }
        for (Fragment fragment : new ArrayList<>(added)) {
            if (state < Fragment.INITIALIZING) {
                remove(fragment);
            } else {
                moveToState(fragment, state);
            }
        }
    }

    private void moveToState(Fragment f, int target) {
        while (f.state < target && f.manager == this) {
            switch (f.state) {
                case Fragment.INITIALIZING:
                    createView(f);
                    f.state = Fragment.ACTIVITY_CREATED;
                    f.onActivityCreated(null);
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.state = Fragment.STARTED;
                    f.onStart();
                    break;
                default:
                    f.state = Fragment.RESUMED;
                    f.onResume();
                    break;
            }
        }
        while (f.state > target && f.state > Fragment.INITIALIZING) {
            switch (f.state) {
                case Fragment.RESUMED:
                    f.state = Fragment.STARTED;
                    f.onPause();
                    break;
                case Fragment.STARTED:
                    f.state = Fragment.ACTIVITY_CREATED;
                    f.onStop();
                    break;
                default:
                    f.state = Fragment.INITIALIZING;
                    f.onDestroyView();
                    detachView(f);
                    f.onDestroy();
                    break;
            }
        }
    }

    private void createView(Fragment f) {
        ViewGroup container = activity.findViewById(f.containerId);
        if (container == null) {
            throw new IllegalArgumentException("No view found for id 0x"
                    + Integer.toHexString(f.containerId) + " for fragment " + f);
        }
        View view = f.onCreateView(activity.getLayoutInflater(), container, null);
        f.view = view;
        if (view != null) {
            // A fragment may hand back the root view it kept from an earlier time.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            f.onViewCreated(view, null);
        }
    }

    private void detachView(Fragment f) {
        if (f.view != null && f.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) f.view.getParent()).removeView(f.view);
        }
        f.view = null;
    }
}
