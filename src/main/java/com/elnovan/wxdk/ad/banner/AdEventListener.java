/*
 * Callback interface for an attached ad view and for position state changes.
 */
package com.elnovan.wxdk.ad.banner;

import android.view.View;

import com.elnovan.wxdk.settings.AppInfo;

public interface AdEventListener {
    void onAdViewAttached(AppInfo appInfo, View view);
    void onPositionChanged(int state);
}
