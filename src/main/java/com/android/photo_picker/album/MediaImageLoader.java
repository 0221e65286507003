package com.android.photo_picker.album;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads preview images through the {@link ImageLoader} given to {@link AlbumPicker}.
 */
class MediaImageLoader {

	static void loadGif(Context context, MediaMeta meta, ImageView view) {
		loadPicture(context, meta, view);
	}

	static void loadPicture(Context context, MediaMeta meta, ImageView view) {
		if (AlbumPicker.imageLoader != null) AlbumPicker.imageLoader.loadPreview(context, meta, view);
	}

	static void loadVideoThumbnail(Context context, MediaMeta meta, ImageView view) {
		if (AlbumPicker.imageLoader != null) AlbumPicker.imageLoader.loadThumbnail(context, meta, view);
	}
}
