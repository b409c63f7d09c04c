/*
 * Splits host numbers 1-254 of the gateway's subnet into 20 HostProbeTask ranges on a 20-thread
 * pool. It then polls once a second until the pool finishes or stopScan clears running. After
 * that, shutdownNow interrupts any probes still running, and onScanFinished follows in either
 * case.
 */
package com.pelraro.ledshop.scan.thread;

import com.pelraro.ledshop.device.DebugLog;
import com.pelraro.ledshop.scan.listener.ScanListener;
import com.pelraro.ledshop.scan.task.HostProbeTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LanScanThread extends Thread {
    private ScanListener listener;

    private String gatewayIp;
    private boolean running;

    public LanScanThread(String gatewayIp, ScanListener listener) {
        this.gatewayIp = gatewayIp;
        this.listener = listener;
    }

    /**
     * Has no effect before run() sets running; the interrupt wakes the sleep so the polling loop
     * exits at once.
     */
    public void stopScan() {
        if (this.running) {
            this.running = false;
            this.interrupt();
        }
    }

    public void run() {
        // A null gateway ends the thread without onScanStarted or onScanFinished.
        if (gatewayIp == null) {
            return;
        }
        if (this.listener != null) {
            this.listener.onScanStarted();
        }
        this.running = true;
        String[] ipSegs = this.gatewayIp.split("\\.");
        ExecutorService fixedThreadPool = Executors.newFixedThreadPool(20);
        int count = 0;
        // step = ceil(255 / 20) = 13 gives ranges 1-13, 14-26 and so on up to 235-247, and the
        // twentieth range is clipped to 248-254.
        int step = (int) Math.ceil(255.0 / 20.0);
        int from = 1, to = from + step - 1;
        while (count < 20) {
            count++;
            if (to >= 254) {
                fixedThreadPool.execute(new HostProbeTask(gatewayIp, ipSegs, from, 254, listener));
                break;
            }
            fixedThreadPool.execute(new HostProbeTask(gatewayIp, ipSegs, from, to, listener));
            from = to + 1;
            to += step;
        }
        fixedThreadPool.shutdown();

        while (running) {
            if (fixedThreadPool.isTerminated()) {
                DebugLog.print(">>> All done. >>>");
                break;
            }
            try {
                sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        fixedThreadPool.shutdownNow();
        this.listener.onScanFinished();
    }
}
