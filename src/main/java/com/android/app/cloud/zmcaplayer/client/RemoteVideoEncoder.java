package com.android.app.cloud.zmcaplayer.client;

/** Encodes local video for the remote device. */
public class RemoteVideoEncoder {
    public void release() {
    }
}
