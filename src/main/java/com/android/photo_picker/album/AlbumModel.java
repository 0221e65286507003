package com.android.photo_picker.album;

import android.content.Context;

import java.util.ArrayList;

/**
 * 相册数据的加载接口
 */
public class AlbumModel {

	public interface AlbumLoader {
		void loadAlbums(Context context, boolean loadImages, boolean loadGifs, boolean loadVideos, LoadCallback callback);

		void cancelLoad();

		interface LoadCallback {
			void onLoaded(ArrayList<AlbumBucket> buckets);
		}
	}
}
