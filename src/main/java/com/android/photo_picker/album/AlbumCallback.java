/*
 * Receives the outcome of a media load: either the loaded list or a cancellation. EMPTY is an
 * implementation that ignores both calls.
 */
package com.android.photo_picker.album;

import java.util.ArrayList;

/**
 * 媒体资源加载成功或取消相应接口
 */
public interface AlbumCallback {

	/**
	 * 加载成功回调
	 *
	 * @param mediaList 结果集
	 */
	void onLoaded(ArrayList<MediaMeta> mediaList);

	/**
	 * 加载取消回调
	 */
	void onCancelled();

	/**
	 * 空实现
	 */
	AlbumCallback EMPTY = new AlbumCallback() {
		@Override public void onLoaded(ArrayList<MediaMeta> mediaList) { }
		@Override public void onCancelled() { }
	};
}
