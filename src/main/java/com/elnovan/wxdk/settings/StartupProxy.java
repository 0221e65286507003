package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.content.Intent;

/** Takes over parts of the launch screen: its content, the agreement and the next screen. */
public interface StartupProxy {
    void attach(Activity activity);

    void onInitStart();

    /** True when the proxy handles the next screen itself instead of the given intent. */
    boolean intercept(Intent intent);

    void showBottom();

    void showAgreement();

    void showContent();

    void onDestroy();
}
