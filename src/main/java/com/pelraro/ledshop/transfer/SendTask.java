package com.pelraro.ledshop.transfer;

import com.pelraro.ledshop.protocol.Command;

public class SendTask {
    private Command cmd;
    private byte[] data;
    private RecordStore store;
    private PixelSender source;
    private FrameSender listener;
    private ResultCallback callback;

    public SendTask(Command cmd, byte[] data, ResultCallback callback) {
        this.cmd = cmd;
        this.data = data;
        this.callback = callback;
    }

    public Command getCmd() {
        return cmd;
    }

    public byte[] getData() {
        return data;
    }

    public RecordStore getStore() {
        return store;
    }

    public PixelSender getSource() {
        return source;
    }

    public FrameSender getListener() {
        return listener;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public void setSource(PixelSender source) {
        this.source = source;
    }

    public void setListener(FrameSender listener) {
        this.listener = listener;
    }

    public interface PixelSender {
        boolean isRunning();

        byte[] getFrame(int frame);

        void onFinish();
    }

    public interface FrameSender {
        boolean isRunning();

        byte[] getFrame(int frame);

        void onFrame(int s);
    }

    public interface RecordStore {
        long size();

        boolean isAvailable();

        void saveRecord(int position, String name);

        void clear();

        boolean isBusy();

        String getRecord(int position);
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }
}
