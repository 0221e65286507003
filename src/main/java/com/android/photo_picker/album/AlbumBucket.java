package com.android.photo_picker.album;

import java.util.ArrayList;

/**
 * 一个相册（文件夹）及其中的媒体
 */
public class AlbumBucket {
	final String title;
	final ArrayList<MediaMeta> items = new ArrayList<>();

	public AlbumBucket(String title) {
		this.title = title;
	}

	/**
	 * Called from several loader threads at once.
	 */
	public synchronized void add(MediaMeta meta) {
		items.add(meta);
	}
}
