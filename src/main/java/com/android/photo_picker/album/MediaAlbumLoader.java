/*
 * Loads media from MediaStore in the background. Each loadAlbums call submits an outer task to a
 * static pool. That task starts up to three query tasks (still images, GIFs, videos) on the same
 * pool. The query tasks all fill one shared "all" bucket and a concurrent map of per-folder
 * buckets. The outer task waits on a latch sized to the enabled types, then passes the all bucket
 * followed by the folder buckets to the callback. cancelLoad cancels, with interruption, the
 * futures stored by the most recent load.
 */
package com.android.photo_picker.album;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.android.photo_picker.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Use ThreadPoolExecutor to load albums.(MediaStore)
 */
public class MediaAlbumLoader implements AlbumModel.AlbumLoader {

	private static final String TAG = "n";

	/**
	 * Shared by every loader instance: at most five threads, and the unbounded queue makes further
	 * tasks wait rather than add threads.
	 */
	private static final ThreadPoolExecutor EXECUTOR =
			new ThreadPoolExecutor(5, 5, 60L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, MediaAlbumLoader.class.getSimpleName());
			thread.setDaemon(false);
			return thread;
		}
	});

	static {
		// Lets even the five core threads end after 60 idle seconds, so the pool can shrink to
		// nothing between loads.
		EXECUTOR.allowCoreThreadTimeOut(true);
	}

	/**
	 * These hold the futures of the latest load's subtasks and outer task. Each loadAlbums call
	 * overwrites them, so cancelLoad only reaches the most recent load.
	 */
	private Future imageFuture;
	private Future gifFuture;
	private Future videoFuture;
	private Future allFuture;

	MediaAlbumLoader() {}

	@Override
	public void loadAlbums(final Context context, final boolean loadImages, final boolean loadGifs,
	                       final boolean loadVideos, final LoadCallback callback) {
		// The outer task keeps one pool thread busy for as long as it waits on the latch, so a
		// three-type load holds four of the five threads.
		allFuture = EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				// The all bucket is always first in the result. Folder buckets follow in the map's
				// iteration order, which is not sorted.
				ArrayList<AlbumBucket> result = new ArrayList<>();
				AlbumBucket allBucket = new AlbumBucket(
						context.getString(R.string.lib_album_picker_all_picture));
				result.add(allBucket);
				ConcurrentHashMap<String, AlbumBucket> bucketMap = new ConcurrentHashMap<>(16);
				try {
					// The latch count equals the number of enabled types; for example, images and
					// videos only gives 2. With nothing enabled the count is 0, so await returns
					// at once and the result holds only the empty all bucket.
					int count = 0;
					if (loadImages) ++count;
					if (loadGifs) ++count;
					if (loadVideos) ++count;
					CountDownLatch latch = new CountDownLatch(count);
					if (loadImages) {
						imageFuture = EXECUTOR.submit(new ImageLoadTask(context, bucketMap,
								allBucket, latch));
					}
					if (loadGifs) {
						gifFuture = EXECUTOR.submit(new GifLoadTask(context, bucketMap,
								allBucket, latch));
					}
					if (loadVideos) {
						videoFuture = EXECUTOR.submit(new VideoLoadTask(context, bucketMap,
								allBucket, latch));
					}
					// Each task counts down both after a normal scan and in its catch block, so
					// this returns once every enabled task has finished or failed.
					latch.await();
				} catch (InterruptedException ignore) {
				} finally {
					result.addAll(bucketMap.values());
					// The callback runs on a pool thread, not on the thread that called
					// loadAlbums.
					callback.onLoaded(result);
				}
			}
		});
	}

	@Override
	public void cancelLoad() {
		// cancel(true) interrupts a task that is running and stops a queued one from starting.
		// Futures left over from an already finished load are unaffected, because cancelling a
		// completed future does nothing.
		if (imageFuture != null) {
			imageFuture.cancel(true);
		}
		if (gifFuture != null) {
			gifFuture.cancel(true);
		}
		if (videoFuture != null) {
			videoFuture.cancel(true);
		}
		if (allFuture != null) {
			allFuture.cancel(true);
		}
	}

	/**
	 * Scans JPEG, PNG and WebP images. It adds each row to the all bucket and to a bucket keyed by
	 * PathUtils.getParentPath of its path, then counts the latch down.
	 */
	private static class ImageLoadTask implements Runnable {

		private final Context context;
		private final AlbumBucket allBucket;
		private final ConcurrentHashMap<String, AlbumBucket> buckets;
		private final CountDownLatch latch;

		ImageLoadTask(Context context, ConcurrentHashMap<String, AlbumBucket> buckets,
		              AlbumBucket allBucket, CountDownLatch latch) {
			this.context = context;
			this.allBucket = allBucket;
			this.buckets = buckets;
			this.latch = latch;
		}

		@Override
		public void run() {
			// If the resolver returns a null cursor, moveToNext throws inside the try. Control
			// then lands in the catch, which still counts the latch down.
			Cursor cursor = queryPictures();
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					// Rows without a path are skipped entirely and appear in no bucket.
					if (TextUtils.isEmpty(path)) continue;
					long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					// The content URI is the external images URI with the row id appended; for
					// example, id 42 gives that URI with /42 added.
					Uri uri = Uri.withAppendedPath(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					MediaMeta meta = MediaMeta.create(uri, path, true);
					// MediaStore stores DATE_ADDED in seconds since the epoch.
					meta.date = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
					meta.size	= cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
					meta.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
					// Each item is added to the all bucket before the folder key is checked, so
					// rows with an empty key still appear under all.
					allBucket.add(meta);
					String bucketId = PathUtils.getParentPath(path);
					if (TextUtils.isEmpty(bucketId)) continue;
					// putIfAbsent keeps the first bucket created for a folder, so tasks seeing the
					// same new folder at once all add to that one bucket.
					AlbumBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						String bucketTitle = PathUtils.getFolderName(bucketId);
						// When the folder name is empty, the bucket is titled with the root-folder
						// string instead.
						if (TextUtils.isEmpty(bucketTitle)) {
							bucketTitle = context.getString(R.string.lib_album_picker_root_folder);
						}
						bucket = new AlbumBucket(bucketTitle);
						AlbumBucket prior = buckets.putIfAbsent(bucketId, bucket);
						if (prior != null) bucket = prior;
					}
					bucket.add(meta);
				}
				Log.i(TAG, "Fetch picture resource completed.");
			} catch (Throwable error) {
				if (cursor != null) {
					cursor.close();
					latch.countDown();
				} else {
					latch.countDown();
				}
				return;
			}
			if (cursor == null) {
				latch.countDown();
				return;
			}
			cursor.close();
			latch.countDown();
		}

		private Cursor queryPictures() {
			/**
			 * 相关解释：
			 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI：决定去查询哪个路径下面的图片；
			 * projection：_id, _data, _size, date_added, mime_type定义显示的内容：id，图片路径，大小，日期，图片格式；
			 * selection：图片格式等于jpeg/png/webp；
			 * sortOrder：展示的图片按时间顺序排列 desc
			 */

			Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

			String[] projection = {MediaStore.Images.Media._ID,
			                       MediaStore.Images.Media.DATA,
			                       MediaStore.Images.Media.SIZE,
			                       MediaStore.Images.Media.DATE_ADDED,
			                       MediaStore.Images.Media.MIME_TYPE};

			// The three OR-joined placeholders match the three MIME types below by position.
			// Adding a type needs both a new clause and a new argument.
			String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " +
			                   MediaStore.Images.Media.MIME_TYPE + "=? or " +
			                   MediaStore.Images.Media.MIME_TYPE + "=?";

			String[] selectionArgs = {
					"image/jpeg",
					"image/png",
					"image/webp"
			};

			// Newest first, so within this task rows reach the buckets in descending add date.
			String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";

			return context.getContentResolver().query(queryUri, projection, selection,
					selectionArgs, sortOrder);
		}
	}

	/**
	 * Runs the same scan as the image task, limited to image/gif. Its query does not fetch SIZE,
	 * so meta.size is never set here.
	 */
	private static class GifLoadTask implements Runnable {

		private final Context context;
		private final AlbumBucket allBucket;
		private final ConcurrentHashMap<String, AlbumBucket> buckets;
		private final CountDownLatch latch;

		GifLoadTask(Context context, ConcurrentHashMap<String, AlbumBucket> buckets,
		              AlbumBucket allBucket, CountDownLatch latch) {
			this.context = context;
			this.allBucket = allBucket;
			this.buckets = buckets;
			this.latch = latch;
		}

		@Override
		public void run() {
			Cursor cursor = queryGifs();
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					if (TextUtils.isEmpty(path)) continue;
					long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					Uri uri = Uri.withAppendedPath(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					// GIFs are created like the other images. The preview fragment tells them
					// apart by their image/gif mime type.
					MediaMeta meta = MediaMeta.create(uri, path, true);
					meta.date = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
					meta.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
					allBucket.add(meta);
					String bucketId = PathUtils.getParentPath(path);
					if (TextUtils.isEmpty(bucketId)) continue;
					AlbumBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						String bucketTitle = PathUtils.getFolderName(bucketId);
						if (TextUtils.isEmpty(bucketTitle)) {
							bucketTitle = context.getString(R.string.lib_album_picker_root_folder);
						}
						bucket = new AlbumBucket(bucketTitle);
						AlbumBucket prior = buckets.putIfAbsent(bucketId, bucket);
						if (prior != null) bucket = prior;
					}
					bucket.add(meta);
				}
				Log.i(TAG, "Fetch picture resource completed.");
			} catch (Throwable e) {
				if (cursor != null) {
					cursor.close();
					latch.countDown();
				} else {
					latch.countDown();
				}
				return;
			}
			if (cursor == null) {
				latch.countDown();
				return;
			}
			cursor.close();
			latch.countDown();
		}

		private Cursor queryGifs() {
			Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

			String[] projection = {MediaStore.Images.Media._ID,
			                       MediaStore.Images.Media.DATA,
			                       MediaStore.Images.Media.DATE_ADDED,
			                       MediaStore.Images.Media.MIME_TYPE};

			String selection = MediaStore.Images.Media.MIME_TYPE + "=?";

			String[] selectionArgs = { "image/gif" };

			String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";

			return context.getContentResolver().query(queryUri, projection, selection,
					selectionArgs, sortOrder);
		}
	}

	/**
	 * Scans videos and fills in duration, size, MIME type and a thumbnail path. It files each
	 * video into the same shared buckets as the image tasks.
	 */
	private static class VideoLoadTask implements Runnable {

		private final Context context;
		private final AlbumBucket allBucket;
		private final ConcurrentHashMap<String, AlbumBucket> buckets;
		private final CountDownLatch latch;

		VideoLoadTask(Context context, ConcurrentHashMap<String, AlbumBucket> buckets,
		              AlbumBucket allBucket, CountDownLatch latch) {
			this.context = context;
			this.allBucket = allBucket;
			this.buckets = buckets;
			this.latch = latch;
		}

		@Override
		public void run() {
			Cursor cursor = queryVideos();
			try {
				while (cursor.moveToNext()) {
					// getColumnIndexOrThrow throws on a missing column, and the catch turns that
					// into an early finish for this task.
					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
					if (TextUtils.isEmpty(path)) continue;
					long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
					Uri uri = Uri.withAppendedPath(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					MediaMeta meta = MediaMeta.create(uri, path, false);
					// MediaStore stores video DURATION in milliseconds.
					meta.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
					meta.date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
					meta.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
					meta.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
					// This runs one extra thumbnail query for every video row, synchronously on
					// this task's thread.
					meta.thumbnailPath = findThumbnail(id, path, meta.date);
					allBucket.add(meta);
					String bucketId = PathUtils.getParentPath(path);
					if (TextUtils.isEmpty(bucketId)) continue;
					AlbumBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						String bucketTitle = PathUtils.getFolderName(bucketId);
						if (TextUtils.isEmpty(bucketTitle)) {
							bucketTitle = context.getString(R.string.lib_album_picker_root_folder);
						}
						bucket = new AlbumBucket(bucketTitle);
						AlbumBucket prior = buckets.putIfAbsent(bucketId, bucket);
						if (prior != null) bucket = prior;
					}
					bucket.add(meta);
				}
				Log.i(TAG, "Fetch video resource completed.");
			} catch (Throwable e) {
				if (cursor != null) {
					cursor.close();
					latch.countDown();
				} else {
					latch.countDown();
				}
				return;
			}
			if (cursor == null) {
				latch.countDown();
				return;
			}
			cursor.close();
			latch.countDown();
		}

		private Cursor queryVideos() {
			Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

			String[] projection = {MediaStore.Video.Media._ID,
					MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.DURATION,
					MediaStore.Video.Media.DATE_ADDED,
					MediaStore.Video.Media.SIZE,
					MediaStore.Video.Media.MIME_TYPE};

			// There are thirteen placeholders, one per entry in selectionArgs, and the two counts
			// must stay equal.
			String selection = MediaStore.Video.Media.MIME_TYPE + "=? or " +
					MediaStore.Video.Media.MIME_TYPE + "=? or " +
					MediaStore.Video.Media.MIME_TYPE + "=? or " +
					MediaStore.Video.Media.MIME_TYPE + "=? or " +
					MediaStore.Video.Media.MIME_TYPE + "=? or " +
					MediaStore.Video.Media.MIME_TYPE + "=? or " +
					MediaStore.Video.Media.MIME_TYPE + "=? or " +
					MediaStore.Video.Media.MIME_TYPE + "=? or " +
					MediaStore.Video.Media.MIME_TYPE + "=? or " +
					MediaStore.Video.Media.MIME_TYPE + "=? or " +
					MediaStore.Video.Media.MIME_TYPE + "=? or " +
					MediaStore.Video.Media.MIME_TYPE + "=? or " +
					MediaStore.Video.Media.MIME_TYPE + "=?";

			String[] selectionArgs = { "video/mp4", "video/3gp", "video/avi", "video/rmvb",
					"video/vob", "video/flv", "video/mkv", "video/mov", "video/mpg",
					"video/3gpp", "video/x-msvideo", "video/x-matroska", "video/quicktime" };

			String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";

			return context.getContentResolver().query(queryUri, projection, selection,
					selectionArgs, sortOrder);
		}

		// Returns the thumbnail path of the last matching row, or null if none
		private String findThumbnail(long id, String path, long date) {
			String thumbnail = null;
			// A null cursor skips the loop, leaving the result null.
			Cursor cursor = queryThumbnails(id);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					thumbnail = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
				}
				cursor.close();
			}
			return thumbnail;
		}

		/**
		 * The query has no sort order, so which matching row comes last depends on the provider's
		 * default order.
		 */
		private Cursor queryThumbnails(long id) {
			Uri queryUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;

			String[] projection = {MediaStore.Video.Thumbnails.DATA,
					MediaStore.Video.Thumbnails.VIDEO_ID};

			String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";

			String[] selectionArgs = {String.valueOf(id)};

			return context.getContentResolver().query(queryUri, projection, selection,
					selectionArgs, null);
		}
	}
}
