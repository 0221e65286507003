// Stand-in for the WebRTC Android SDK (fork repackaged as com.galtenor.cloudapp.webrtc), not served by Maven.
package com.galtenor.cloudapp.webrtc;

public class RendererCommon {
    public interface RendererEvents {
    }

    public interface RendererCallback {
        boolean onFramePresentTimeAdjust(long[] framePresentTimestamps);
    }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }
}
