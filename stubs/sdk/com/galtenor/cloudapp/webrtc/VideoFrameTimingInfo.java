// Stand-in for the WebRTC Android SDK (fork repackaged as com.galtenor.cloudapp.webrtc), not served by Maven.
package com.galtenor.cloudapp.webrtc;

public class VideoFrameTimingInfo {
    public long captureTimeMs;
    public long encodeStartMs;
    public long encodeFinishMs;
    public long pacerExitMs;
    public long receiveFinishMs;
    public long decodeStartMs;
    public long decodeFinishMs;

    /** True when the sender-side timings did not come with the frame. */
    public boolean isInvalid() {
        return pacerExitMs <= 0 || receiveFinishMs <= 0;
    }
}
