package com.android.app.cloud.zmcaplayer.client;

import android.util.Log;

import com.galtenor.cloudapp.player.ZMCAPlayerController;

/** Serves the remote device's camera requests with a local camera. */
public class CameraProxy {
    public interface MessageListener {
        boolean onJpegFrame(int cam, byte[] data);

        boolean onPreviewFrame(int cam, boolean config, boolean eos, byte[] data);

        boolean onCallbackMessage(int cam, int msg, int arg1, int arg2);
    }

    public void handleCameraOp(int subOp, int cameraId, String params, ZMCAPlayerController.Session session) {
        Log.i("CameraProxy", "camera op " + subOp + " on camera " + cameraId);
    }

    public void release() {
    }
}
