package com.elnovan.wxdk.ui;

import android.app.Activity;
import android.content.Intent;

import com.android.app.cloud.ui.CloudPhoneActivity;

/** The main screen's actions that leave the grid: the cloud phone and installed activity apps. */
public class MainPresenter {
    private final Activity activity;

    public MainPresenter(Activity activity) {
        this.activity = activity;
    }

    /** Opens the cloud phone; with launchWx its first WeChat is started once it is ready. */
    public void createCloudPhone(boolean launchWx) {
        activity.startActivity(new Intent(activity, CloudPhoneActivity.class).putExtra("launchWx", launchWx));
    }

    /** WeChat is not bound to a local clone: it goes to the cloud phone instead. */
    public void cancelWechatBind() {
        createCloudPhone(true);
    }

    /** An activity icon's APK was handed to the installer: the grid reloads its list. */
    public void onApkInstalled(String type, String gameId) {
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".action.refresh.app")
                .setPackage(activity.getPackageName()).putExtra("type", type).putExtra("gameid", gameId));
    }
}
