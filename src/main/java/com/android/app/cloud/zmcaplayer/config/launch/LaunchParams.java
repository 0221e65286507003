package com.android.app.cloud.zmcaplayer.config.launch;

/** Launch options handed to CloudConnectManager.initParams. */
public class LaunchParams {
}
