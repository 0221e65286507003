package com.android.app.cloud.zmcaplayer.support;

/** Reports display rotation and soft-keyboard height changes to its listeners. */
public class GlobalLayoutProvider {
    public interface DisplayListener {
        void onDisplayRotationChanged(int rotation);
    }

    public interface KeyboardListener {
        void onKeyboardHeightChanged(int height, int orientation);
    }
}
