// Small stand-in for androidx.fragment.app.FragmentTransaction, written for this project:
// records add/replace operations and hands them to its FragmentManager on commit.
// Custom animations are recorded but not played.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    private static final class Op {
        final boolean replace;
        final int containerViewId;
        final Fragment fragment;

        Op(boolean replace, int containerViewId, Fragment fragment) {
            this.replace = replace;
            this.containerViewId = containerViewId;
            this.fragment = fragment;
        }
    }

    private final FragmentManager manager;
    private final List<Op> ops = new ArrayList<>();
    private int[] animations;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        ops.add(new Op(false, containerViewId, fragment));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        ops.add(new Op(true, containerViewId, fragment));
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        animations = new int[]{enter, exit, popEnter, popExit};
        return this;
    }

    /** Returns -1: nothing is put on a back stack. */
    public int commit() {
        manager.enqueue(this);
        return -1;
    }

    void run() {
        for (Op op : ops) {
            if (op.replace) {
                manager.replace(op.containerViewId, op.fragment);
            } else {
                manager.add(op.containerViewId, op.fragment);
            }
        }
    }
}
