package com.android.app.cloud.zmcaplayer.client;

/** Framebuffer the remote-render frames are drawn into. */
public class TextureRenderer {
    public void destroy() {
    }
}
