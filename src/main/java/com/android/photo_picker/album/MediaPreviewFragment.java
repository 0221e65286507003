/*
 * Shows one media item on a preview page. Pictures load into a PhotoView, with GIFs going through
 * the GIF loader. Videos show a thumbnail plus a play icon that opens the player. obtain hands out
 * fragments per position; when a fragment's view is destroyed it leaves the position map and goes
 * into a static pool for reuse.
 */
package com.android.photo_picker.album;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.photo_picker.R;
import com.android.photo_picker.album.photoview.PhotoView;

import java.util.ArrayDeque;
import java.util.Queue;

public class MediaPreviewFragment extends Fragment implements View.OnClickListener {

	// 按位置保存的Fragment对象
	static final SparseArray<MediaPreviewFragment> instances = new SparseArray<>();
	// Fragment缓存池
	static final Queue<MediaPreviewFragment> pool = new ArrayDeque<>();

	private PhotoView photoView;
	private ImageView playIcon;
	private MediaMeta mediaMeta;
	private boolean viewCreated = false;

	/**
	 * Returns the fragment already bound to this position, otherwise reuses a pooled one or
	 * creates a new one and binds it. Repeated calls with the same position return the same
	 * instance.
	 */
	public static MediaPreviewFragment obtain(int position) {
		MediaPreviewFragment fragment = instances.get(position);
		if (fragment == null) {
			fragment = pool.poll();
			if (fragment == null) {
				fragment = new MediaPreviewFragment();
			}
			instances.put(position, fragment);
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lib_album_fragment_watcher_pager, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		photoView = null;
		playIcon = null;
		viewCreated = false;
		MediaPreviewFragment current = this;
		// SparseArray matches values by identity. A recycled fragment keeps its old MediaMeta
		// until setMediaMeta replaces it.
		int index = instances.indexOfValue(current);
		if (index != -1) instances.removeAt(index);
		pool.offer(current);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_play_icon) {
			VideoPlayerActivity.start(v.getContext(), mediaMeta);
		}
	}

	public void setMediaMeta(MediaMeta meta) {
		this.mediaMeta = meta;
		updateContent();
	}

	private void initViews(View rootView) {
		photoView = (PhotoView) rootView.findViewById(R.id.iv_picture);
		playIcon = (ImageView) rootView.findViewById(R.id.iv_play_icon);
		playIcon.setOnClickListener(this);
		viewCreated = true;
		updateContent();
	}

	private void updateContent() {
		// Drawing waits until both the item and the views exist, so whichever of setMediaMeta and
		// initViews runs later triggers it.
		if (mediaMeta == null || !viewCreated) return;
		photoView.setVisibility(View.VISIBLE);
		if (mediaMeta.isPicture) {
			playIcon.setVisibility(View.GONE);
			if ("image/gif".equals(mediaMeta.mimeType)) {
				MediaImageLoader.loadGif(photoView.getContext(), mediaMeta, photoView);
			} else {
				MediaImageLoader.loadPicture(photoView.getContext(), mediaMeta, photoView);
			}
		} else {
			playIcon.setVisibility(View.VISIBLE);
			MediaImageLoader.loadVideoThumbnail(photoView.getContext(), mediaMeta, photoView);
		}
	}

	PhotoView getPhotoView() {
		return photoView;
	}

	void showPhotoHidePlayIcon() {
		// Does nothing until initViews has assigned the view fields.
		if (viewCreated) {
			playIcon.setVisibility(View.GONE);
			photoView.setVisibility(View.VISIBLE);
		}
	}
}
