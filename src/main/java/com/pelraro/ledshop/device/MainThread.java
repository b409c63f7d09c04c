/*
 * Records which thread is the main thread and posts work to it through a shared Handler.
 */
package com.pelraro.ledshop.device;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

public class MainThread {

    private static Handler handler;
    private static int mainThreadId;

    public static Handler getHandler() {
        return handler;
    }

    // Records the calling thread as the main thread and binds the handler to it.
    public static void init(Context appContext) {
        mainThreadId = Process.myTid();
        // The no-argument Handler binds to the calling thread's looper. So init must run on the
        // main thread, before any post.
        handler = new Handler();
    }

    public static boolean isMainThread() {
        return Process.myTid() == mainThreadId;
    }

    public static boolean post(Runnable r) {
        Handler handler = getHandler();
        // Returns false, and does nothing, while init has not yet created the handler.
        return handler != null && handler.post(r);
    }

    public static void runOnMainThread(Runnable action) {
        if (isMainThread()) {
            action.run();
        } else {
            // Off the main thread the action is queued, not run. Before init it is dropped with no
            // error.
            post(action);
        }
    }
}
