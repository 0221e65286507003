package com.elnovan.wxdk.settings;

/** A second entry to the launch screen that is not the launcher UI itself (see isOnlyLauncherUi). */
public class SubHelloActivity extends HelloActivity {
}
