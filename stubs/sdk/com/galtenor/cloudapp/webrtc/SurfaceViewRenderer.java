// Stand-in for the WebRTC Android SDK (fork repackaged as com.galtenor.cloudapp.webrtc), not served by Maven.
package com.galtenor.cloudapp.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** Keeps the frames handed to it; drawing them is the real SDK's work. */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private RendererCommon.ScalingType scalingType;
    private RendererCommon.RendererCallback rendererCallback;
    private VideoFrame lastFrame;

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setRendererCallback(RendererCommon.RendererCallback callback) {
        rendererCallback = callback;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        lastFrame = frame;
    }

    public void release() {
        lastFrame = null;
    }
}
