package com.android.photo_picker.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放选中的视频
 */
public class VideoPlayerActivity extends Activity {

	public static void start(Context context, MediaMeta meta) {
		context.startActivity(new Intent(context, VideoPlayerActivity.class).setData(meta.contentUri));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		Uri uri = getIntent().getData();
		videoView.setVideoURI(uri);
		videoView.start();
	}
}
