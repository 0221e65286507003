package com.android.app.cloud.zmcaplayer.connect.callback;

/** Callback handed to VideoActivity.a(Context, StatusCallback). */
public interface StatusCallback {
}
