package com.android.app.cloud.zmcaplayer.client;

/** A decoder that renders into textures of a GL context shared with the session. */
public abstract class GlContext {
    public abstract void destroy();

    public abstract void onControlMessage(String message);

    public abstract void queueFrame(byte[] data, boolean keyFrame, boolean marker, long pts);

    public abstract long blitToTexture(int destTexture);
}
