package com.elnovan.wxdk.settings;

/** Implemented by the screen hosting the app grid, to show or hide its delete bar. */
public interface BottomBarListener {
    void onDeleteStateChanged(boolean deleting);
}
