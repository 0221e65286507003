package com.android.app.screen;

/**
 * 屏幕状态（展开/折叠）变化的回调
 */
public interface ScreenStateListener {
    void onScreenStateChanged(boolean isOpen);
}
