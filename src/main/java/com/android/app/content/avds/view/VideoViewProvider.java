package com.android.app.content.avds.view;

import android.view.View;

/**
 * Hands the ad SDK's video view and its size to a render view.
 */
public interface VideoViewProvider {

    View provideVideoView();

    int getVideoWidth();

    int getVideoHeight();
}
