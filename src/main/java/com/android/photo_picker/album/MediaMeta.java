package com.android.photo_picker.album;

import android.net.Uri;

/**
 * 一条媒体库记录（图片、GIF 或视频）
 */
public class MediaMeta {
	public Uri contentUri;
	public String path;
	public boolean isPicture;
	public long date;
	public long size;
	public String mimeType;
	public int duration;
	public String thumbnailPath;

	public static MediaMeta create(Uri contentUri, String path, boolean isPicture) {
		MediaMeta meta = new MediaMeta();
		meta.contentUri = contentUri;
		meta.path = path;
		meta.isPicture = isPicture;
		return meta;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return "MediaMeta{uri=" + contentUri + ", path=" + path + ", mimeType=" + mimeType + ", size=" + size + "}";
	}
}
