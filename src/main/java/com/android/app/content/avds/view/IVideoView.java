package com.android.app.content.avds.view;

/**
 * A render view that can show the ad's video.
 */
public interface IVideoView {

    void setVideoProvider(VideoViewProvider provider);
}
