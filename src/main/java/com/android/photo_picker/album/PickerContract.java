/*
 * Declares the picker's two view contracts. The picker screen shows media lists, counts, titles,
 * loading and empty states, and starts previews. A preview page reports page, item and
 * checked-state changes and supplies shared-element bounds.
 */
package com.android.photo_picker.album;

import java.util.ArrayList;

/**
 * 定义相册选择器的MVP结构
 */
/* package */ interface PickerContract {

	interface PickerActivityView {
		/**
		 * 刷新数据
		 */
		void refresh();

		void showCount(int count);

		void setBounds(int left, int top, int right, int bottom);

		void showPreview(MediaMeta meta, int position);

		void startPreview(MediaMeta meta, SharedElementHelper.Bounds sharedSourceBounds);

		void setSharedElement(SharedElementHelper.Bounds bounds);

		void showTitle(CharSequence txt);

		void showTitle(String txt);

		void showMedia(ArrayList<MediaMeta> items);

		void setDoneEnabled(boolean enable);

		void hideLoading();

		void setPosition(int position);

		void updateMedia(MediaMeta media, int position);

		void setSubtitle(CharSequence txt);

		void setMediaList(ArrayList<MediaMeta> items);

		void setShowCamera(boolean showCamera);

		void showEmpty();

		void setRightButtonText(CharSequence txt);

		void finish();

		/**
		 * Lets callers resolve string resources by id through the view.
		 */
		String getString(int id);
	}

	interface PreviewView {
		void onPageSelected(int position);

		void onItemChanged(MediaMeta meta);

		void onCheckedChanged(boolean isChecked);

		boolean isChecked();

		SharedElementHelper.Bounds getSharedElementBounds();

		void onReset();
	}
}
