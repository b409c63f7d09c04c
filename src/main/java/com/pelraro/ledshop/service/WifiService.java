/*
 * Runs device commands off the main thread for bound clients. submitCommand stores a request in
 * PendingRequestHolder and starts a CommandWorker thread. The worker that wins taskLock keeps
 * taking pending requests, waits 200 ms before each, checks the stored power state, then routes
 * the command by type to a helper that calls DeviceManager. The sync, setting, query and operation
 * helpers post the request's ResultCallback to the main thread; checkDevice calls it on the worker
 * thread.
 */
package com.pelraro.ledshop.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.pelraro.ledshop.device.CommonUtils;
import com.pelraro.ledshop.device.DebugLog;
import com.pelraro.ledshop.device.DeviceManager;
import com.pelraro.ledshop.device.MainThread;
import com.pelraro.ledshop.device.PendingRequestHolder;
import com.pelraro.ledshop.device.StatusCache;
import com.pelraro.ledshop.protocol.Command;
import com.pelraro.ledshop.transfer.SendTask;

import java.util.concurrent.locks.ReentrantLock;

public class WifiService extends Service {

    private static final String tag;
    /**
     * Static, so it is shared by every instance. It is set on bind and cleared on unbind, and the
     * worker loop runs only while it is true.
     */
    private static boolean taskRunning;

    static {
        tag = WifiService.class.getSimpleName();
        taskRunning = true;
    }

    /**
     * Ensures only one worker drains pending requests at a time.
     */
    private ReentrantLock taskLock;

    public WifiService() {
        this.taskLock = new ReentrantLock();
    }

    private void checkDevice(Context context, SendTask request) {
        String deviceIp = DeviceManager.getInstance().findDevice(context, false);
        SendTask.ResultCallback callback = request.getCallback();
        if (callback != null) {
            // Called directly on the worker thread, not posted to the main thread. It gives true
            // when findDevice returns a non-empty address.
            callback.onResult(CommonUtils.isNotEmpty(deviceIp));
        }
    }

    private void syncStatus(Context context, SendTask request) {
        if (context != null && request != null) {
            byte[] reply = DeviceManager.getInstance().sendCommand(context, request.getCmd(), request.getData(), false);
            // Only a 17-byte reply updates the status cache and triggers the callback. Any other
            // reply leaves the cache unchanged and the callback is not called.
            if (reply != null && reply.length == 17) {
                StatusCache.getInstance().applyStatusPacket(context, reply);
                SendTask.ResultCallback callback = request.getCallback();
                if (callback != null) {
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public final void run() {
                            callback.onResult(true);
                        }
                    });
                }
            }
        }
    }

    private void runSetting(SendTask request) {
        if (request != null) {
            // Sends without waiting for a reply. The boolean result is delivered on the main
            // thread.
            final boolean ok = DeviceManager.getInstance().sendCommandNoReply(getApplicationContext(), request.getCmd(), request.getData(), true);
            SendTask.ResultCallback callback = request.getCallback();
            if (callback != null) {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        callback.onResult(ok);
                    }
                });
            }
        }
    }

    private void runQuery(SendTask request) {
        if (request != null) {
            final byte[] reply = DeviceManager.getInstance().sendCommand(getApplicationContext(), request.getCmd(), request.getData(), true);
            SendTask.ResultCallback callback = request.getCallback();
            if (callback != null) {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        // Success requires the reply's first byte to equal 49. A null or empty
                        // reply reports false.
                        if (reply != null && reply.length > 0 && reply[0] == 49) {
                            callback.onResult(true);
                        } else {
                            callback.onResult(false);
                        }
                    }
                });
            }
        }
    }

    private void runOperation(SendTask request) {
        if (request != null) {
            // Sends and waits for an acknowledgement, then reports the outcome on the main thread.
            final boolean ok = DeviceManager.getInstance().sendCommandWithAck(getApplicationContext(), request.getCmd(), request.getData(), true);
            SendTask.ResultCallback callback = request.getCallback();
            if (callback != null) {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public final void run() {
                        callback.onResult(ok);
                    }
                });
            }
        }
    }

    private void fetchDeviceName(SendTask request) {
        // Needs a store on the request. Names arrive through that store, and no callback is
        // called.
        if (request != null && request.getStore() != null) {
            DeviceManager.getInstance().fetchDeviceNames(getApplicationContext(), request.getStore());
        }
    }

    private void customPreview(SendTask request) {
        if (request != null) {
            // Progress and results go through the request's preview sender, not its
            // ResultCallback.
            DeviceManager.getInstance().runPreview(getApplicationContext(), request.getPreviewSender());
        }
    }

    private void customRecord(SendTask request) {
        if (request != null) {
            // Progress and results go through the request's record sender, not its ResultCallback.
            DeviceManager.getInstance().transferRecord(getApplicationContext(), request.getRecordSender());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.print("Service onBind");
        // Re-enables the worker loop, so requests submitted after rebinding are processed again.
        taskRunning = true;
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.print("WifiService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.print("Service onUnbind");
        // The current request finishes, but the loop stops before taking the next one.
        taskRunning = false;
        return super.onUnbind(intent);
    }

    /**
     * Each call starts a new thread. If a worker already holds the lock, the new thread exits at
     * once and the running worker, or the one it starts as it ends, takes the request.
     */
    public void submitCommand(SendTask request) {
        if (request != null) {
            // The request is stored before the thread starts, so the new thread, or a worker
            // already looping, finds it.
            PendingRequestHolder.setPendingRequest(request);
            new Thread(new CommandWorker()).start();
        }
    }

    public class CommandWorker implements Runnable {
        @Override
        public void run() {
            // tryLock rather than lock: extra threads exit at once instead of waiting in line.
            if (!WifiService.this.taskLock.tryLock()) {
                DebugLog.printTagged(WifiService.tag, "WifiService locked");
                return;
            }
            try {
                DebugLog.printTagged(WifiService.tag, "WifiService taskRunFlag: " + WifiService.taskRunning);
                DebugLog.printTagged(WifiService.tag, "MainTaskLock isEmpty: " + PendingRequestHolder.isPendingEmpty());
                while (WifiService.taskRunning && !PendingRequestHolder.isPendingEmpty()) {
                    SendTask request = PendingRequestHolder.takePendingRequest();
                    DebugLog.printTagged(WifiService.tag, "cacheCommandEntity is not null: " + (request != null));
                    try {
                        // Each request is taken first, then sent only after this 200 ms pause.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (request == null) {
                        continue;
                    } else {
                        // While the lamp is off only these commands may be sent.
                        if (((Integer) StatusCache.getInstance().getStatus(WifiService.this.getApplicationContext(), "STATUS_DEVICE_ON")).intValue() == 0
                                && Command.CMD_TOGGLE_LAMP != request.getCmd() && Command.CMD_GET_DEVICE_NAME != request.getCmd() && Command.CMD_SET_DEVICE_NAME != request.getCmd() && Command.CMD_SYNC != request.getCmd() && Command.CMD_GET_RECORD_NUM != request.getCmd() && Command.CMD_SET_DEVICE_TO_AP_MODE != request.getCmd() && Command.CMD_CHECK_DEVICE != request.getCmd()) {
                            // Only a stored 0 blocks; an unknown -1 lets every command through.
                            // Returning ends the worker with no callback; a request still
                            // pending starts a new worker.
                            DebugLog.printTagged(WifiService.tag, "device is closed and the command is: < " + request.getCmd().getName() + " >");
                            return;
                        } else {
                            DebugLog.printTagged(WifiService.tag, "MainTask -> " + request.getCmd().getName());
                            // Each case continues to the next loop check. A command with no case
                            // is taken and dropped without a callback.
                            switch (request.getCmd()) {
                                case CMD_CHECK_DEVICE:
                                    WifiService.this.checkDevice(WifiService.this.getApplicationContext(), request);
                                    continue;
                                case CMD_SYNC:
                                case CMD_TOGGLE_LAMP:
                                    // A lamp toggle is handled like a sync, so only a 17-byte
                                    // status reply completes it and refreshes STATUS_DEVICE_ON.
                                    WifiService.this.syncStatus(WifiService.this.getApplicationContext(), request);
                                    continue;
                                case CMD_SPEED:
                                case CMD_BRIGHTNESS:
                                case CMD_WHITE_BRIGHTNESS:
                                case CMD_CUSTOM_EFFECT:
                                case CMD_SET_IC_MODEL:
                                case CMD_MODE_CHANGE:
                                case CMD_DOT_COUNT:
                                case CMD_SEC_COUNT:
                                case CMD_COLOR:
                                case CMD_SET_RGB_SEQ:
                                case CMD_CHANGE_PAGE:
                                case CMD_MODE_AUTO:
                                case CMD_SET_DEVICE_TO_AP_MODE:
                                    // These are sent without waiting for a reply. AP mode is among
                                    // them even though it is allowed while the lamp is off.
                                    WifiService.this.runSetting(request);
                                    continue;
                                case CMD_CUSTOM_DELETE:
                                case CMD_AP_NETWORK_CONFIG:
                                    WifiService.this.runQuery(request);
                                    continue;
                                case CMD_CUSTOM_PREVIEW:
                                    WifiService.this.customPreview(request);
                                    continue;
                                case CMD_CUSTOM_RECODE:
                                    WifiService.this.customRecord(request);
                                    continue;
                                case CMD_GET_DEVICE_NAME:
                                    WifiService.this.fetchDeviceName(request);
                                    continue;
                                case CMD_SET_DEVICE_NAME:
                                case CMD_SET_DEVICE_PASSWORD:
                                    WifiService.this.runOperation(request);
                                    continue;
                                default:
                                    continue;
                            }
                        }
                    }
                }
                return;
            } catch (Exception e) {
                // Any exception ends this worker. The finally block still unlocks it and may start
                // a replacement.
                e.printStackTrace();
                return;
            } finally {
                // Unlocking first lets the replacement worker started below acquire the lock.
                WifiService.this.taskLock.unlock();
                // A request set after the loop's last check found the lock still held.
                if (WifiService.taskRunning && !PendingRequestHolder.isPendingEmpty()) {
                    new Thread(new CommandWorker()).start();
                }
            }
        }
    }

    /**
     * Returned from onBind. Clients in the same process call getService to reach submitCommand.
     */
    public class  LocalBinder extends Binder {
         public WifiService getService() {
                return WifiService.this;
            }
     }
}
