// Stand-in for the WebRTC Android SDK (fork repackaged as com.galtenor.cloudapp.webrtc), not served by Maven.
package com.galtenor.cloudapp.webrtc;

import java.nio.ByteBuffer;

public class EncodedImage {
    public ByteBuffer buffer;
    public int encodedWidth;
    public int encodedHeight;
    public int rotation;
    public long captureTimeMs;
    public long captureTimeNs;
    public VideoFrameTimingInfo frameTimingInfo;
}
