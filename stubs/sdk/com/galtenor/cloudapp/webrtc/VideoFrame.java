// Stand-in for the WebRTC Android SDK (fork repackaged as com.galtenor.cloudapp.webrtc), not served by Maven.
package com.galtenor.cloudapp.webrtc;

public class VideoFrame {
    public interface Buffer {
        int getBufferType();

        int getWidth();

        int getHeight();

        I420Buffer toI420();

        void retain();

        void release();

        Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight);
    }

    public interface I420Buffer extends Buffer {
    }

    private final Buffer buffer;
    private int rotation;
    private final long timestampNs;
    private VideoFrameTimingInfo frameTimingInfo;
    private long framePresentId;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public int getRotation() {
        return rotation;
    }

    public VideoFrameTimingInfo getFrameTimingInfo() {
        return frameTimingInfo;
    }

    public void setFramePresentId(long id) {
        framePresentId = id;
    }
}
