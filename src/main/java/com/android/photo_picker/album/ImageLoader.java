package com.android.photo_picker.album;

import android.content.Context;
import android.widget.ImageView;

/**
 * 选择器加载图片的方式由调用方提供
 */
public interface ImageLoader {
	void loadThumbnail(Context context, MediaMeta media, ImageView imageView);

	void loadPreview(Context context, MediaMeta media, ImageView imageView);

	void loadCover(Context context, MediaMeta media, ImageView imageView);
}
