package com.pelraro.ledshop.device;

/**
 * Process-wide flags. rescanNeeded is set by a finished network setup and cleared by the device
 * list when it rescans.
 */
public class ConfigState {

    private static volatile ConfigState instance;
    /**
     * Written on the main thread after a setup and read by the device list.
     */
    private volatile boolean rescanNeeded;

    private ConfigState() {
    }

    public static ConfigState getInstance() {
        if (instance == null) {
            synchronized (ConfigState.class) {
                if (instance == null) {
                    instance = new ConfigState();
                }
            }
        }
        return instance;
    }

    public boolean isRescanNeeded() {
        return rescanNeeded;
    }

    public void setRescanNeeded(boolean rescanNeeded) {
        this.rescanNeeded = rescanNeeded;
    }
}
