package com.android.photo_picker.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.photo_picker.PickerConfig;

/**
 * 打开媒体选择页：with(context).config(..).imageLoader(..).start(listener)。
 * 同一时间只有一个选择页，配置与回调保存在静态字段中供选择页读取。
 */
public class AlbumPicker {
	static PickerConfig config;
	static ImageLoader imageLoader;
	static OnMediaPickedListener listener;

	private final Context context;
	private PickerConfig pickerConfig;
	private ImageLoader loader;

	private AlbumPicker(Context context) {
		this.context = context;
	}

	public static AlbumPicker with(Context context) {
		return new AlbumPicker(context);
	}

	public AlbumPicker config(PickerConfig config) {
		this.pickerConfig = config;
		return this;
	}

	public AlbumPicker imageLoader(ImageLoader loader) {
		this.loader = loader;
		return this;
	}

	public void start(OnMediaPickedListener onPicked) {
		config = pickerConfig != null ? pickerConfig : PickerConfig.newBuilder().build();
		imageLoader = loader;
		listener = onPicked;
		Intent intent = new Intent(context, AlbumPickerActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
