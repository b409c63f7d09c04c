/*
 * Keeps at most one pending SendTask in a static slot guarded by the WifiService.CommandWorker
 * class lock, so the lock is shared with any code synchronizing on that class. Setting a task
 * replaces any earlier one, and taking returns the task and empties the slot in one locked step.
 */
package com.pelraro.ledshop.device;

import com.pelraro.ledshop.service.WifiService;
import com.pelraro.ledshop.transfer.SendTask;

/**
 * holds one pending SendTask temporarily.
 */
public class PendingRequestHolder {
    private static SendTask pendingRequest;

    public static SendTask takePendingRequest() {
        synchronized (WifiService.CommandWorker.class) {
            SendTask sendTask = pendingRequest;
            pendingRequest = null;
            return sendTask;
        }
    }

    public static boolean isPendingEmpty() {
        synchronized (WifiService.CommandWorker.class) {
            return pendingRequest == null;
        }
    }

    public static void setPendingRequest(SendTask task) {
        synchronized (WifiService.CommandWorker.class) {
            pendingRequest = task;
        }
    }
}
