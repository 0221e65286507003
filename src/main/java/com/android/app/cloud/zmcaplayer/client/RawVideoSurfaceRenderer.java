package com.android.app.cloud.zmcaplayer.client;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/** Takes decoded raw video on a SurfaceTexture and shows it, rotated, on an attached surface. */
public class RawVideoSurfaceRenderer {
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(false);
    private Surface output;
    private int width, height, rotation;
    private boolean running;

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void attachSurface(Surface surface, int width, int height, boolean start) {
        output = surface;
        this.width = width;
        this.height = height;
        running |= start;
    }

    public void detachSurface() {
        output = null;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void start() {
        running = true;
    }

    public void release() {
        running = false;
        output = null;
        surfaceTexture.release();
    }
}
