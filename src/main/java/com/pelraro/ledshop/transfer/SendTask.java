/*
 * Describes one unit of device work passed to DeviceManager.dispatch: a Command, an optional byte
 * payload and optional hooks. A one-shot command carries a ResultCallback that reports success.
 * Streaming work instead sets a PixelSender for live preview or a FrameSender for recording. In
 * CustomFragment, the data, callback or both are null for the streaming commands, and the payload
 * is a single slot byte for the effect and delete commands.
 */
package com.pelraro.ledshop.transfer;

import com.pelraro.ledshop.protocol.Command;

public class SendTask {
    private Command cmd;
    private byte[] data;
    private RecordStore store;
    private PixelSender previewSender;
    private FrameSender recordSender;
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

    public PixelSender getPreviewSender() {
        return previewSender;
    }

    public FrameSender getRecordSender() {
        return recordSender;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public void setPreviewSender(PixelSender previewSender) {
        this.previewSender = previewSender;
    }

    public void setRecordSender(FrameSender recordSender) {
        this.recordSender = recordSender;
    }

    /**
     * Used for the live preview: isRunning reports whether frames should keep going, getFrame
     * returns the encoded bytes for a frame index, and onFinish is where CustomFragment shows its
     * bad-network toast.
     */
    public interface PixelSender {
        boolean isRunning();

        byte[] getFrame(int frame);

        void onFinish();
    }

    /**
     * Used for recording: getFrame supplies encoded frames, and onRecordResult receives the record
     * count; CustomFragment treats a count of zero or less as failure.
     */
    public interface FrameSender {
        boolean isRunning();

        byte[] getFrame(int frame);

        void onRecordResult(int recordNumber);
    }

    public interface RecordStore {
        long size();

        boolean isAvailable();

        void saveRecord(int position, String name);

        void clear();

        boolean isBusy();

        String getRecord(int position);
    }

    /**
     * Reports whether a one-shot command such as play or delete succeeded.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }
}
