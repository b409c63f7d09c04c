/*
 * A process-wide, synchronized single slot for a pending IntRange that readers take and clear.
 */
package com.pelraro.ledshop.device;

import com.pelraro.ledshop.transfer.IntRange;

import java.util.LinkedList;

// Holds at most one pending item; setting a new one drops the previous.
public class CommandSlot {

    private static LinkedList<IntRange> queue;

    static {
        queue = new LinkedList<>();
    }

    public static synchronized IntRange takePending() {
        if (!queue.isEmpty()) {
            // setPending always clears before adding, so the list holds at most one entry. Taking
            // it leaves the slot empty, and an empty slot returns null.
            IntRange pending = queue.removeLast();
            queue.clear();
            return pending;
        }
        return null;
    }

    public static synchronized boolean isQueueEmpty() {
        return queue.isEmpty();
    }

    public static synchronized void setPending(IntRange pending) {
        queue.clear();
        queue.add(pending);
    }
}
