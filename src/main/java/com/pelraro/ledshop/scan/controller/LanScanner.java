/*
 * Owns at most one LAN scan thread at a time: scan() stops the previous thread before starting a
 * new one for the given gateway, and stop() only signals it.
 */
package com.pelraro.ledshop.scan.controller;

import com.pelraro.ledshop.scan.listener.ScanListener;
import com.pelraro.ledshop.scan.thread.LanScanThread;

public class LanScanner {
    private LanScanThread scanThread;

    public void scan(String gatewayIp, ScanListener listener) {
        stop();
        this.scanThread = new LanScanThread(gatewayIp, listener);
        this.scanThread.start();
    }

    public void stop() {
        if (this.scanThread != null) {
            this.scanThread.stopScan();
        }
    }
}
