package com.android.photo_picker.album;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * 用于配置媒体库选择器，包含{@link List data}、{@link int maxCount} 等。
 */
public class PickerConfig2 {

	private ArrayList<MediaMeta> items;
	private ArrayList<MediaMeta> selectedItems;
	/**
	 * -1 means no limit; hasMaxCount checks for exactly this value.
	 */
	private int maxCount = -1;
	private int currentIndex;
	/**
	 * -1 is the default when no initial position is set.
	 */
	private int initialPosition = -1;
	private int defaultColor = Color.parseColor("#ff64b6f6");
	/**
	 * Starts as the default color's value at construction; a later setDefaultColor does not change
	 * the primary color.
	 */
	private int primaryColor = defaultColor;
	private int secondaryColor = Color.WHITE;

	/**
	 * Returns a new PickerConfig2.Builder instance.
	 */
	public static Builder builder() {
		return new Builder();
	}

	public ArrayList<MediaMeta> getItems() {
		return items;
	}

	public ArrayList<MediaMeta> getSelectedItems() {
		return selectedItems;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public int getInitialPosition() {
		return initialPosition;
	}

	public int getDefaultColor() {
		return defaultColor;
	}

	public int getPrimaryColor() {
		return primaryColor;
	}

	public int getSecondaryColor() {
		return secondaryColor;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public boolean hasMaxCount() {
		return maxCount != -1;
	}

	/**
	 * Returns a new {@link Builder} from this instance, which modifies the same underlying
	 * {@link PickerConfig2}.
	 */
	public Builder toBuilder() {
		// The builder works on this same object, so its setters change this config in place rather
		// than a copy.
		return new Builder(this);
	}

	public static class Builder {
		private PickerConfig2 config;

		private Builder() {
			config = new PickerConfig2();
		}

		private Builder(PickerConfig2 config) {
			this.config = config;
		}

		/**
		 * 设置最大可选择数量
		 *
		 * @param maxCount 媒体资源选择器的最大可选择数量
		 * @return 同一个Builder对象
		 */
		public Builder setMaxCount(int maxCount) {
			config.maxCount = maxCount;
			return this;
		}

		/**
		 * 设置显示在媒体选择器的资源集合
		 *
		 * @param items 媒体资源集合
		 * @param currentIndex 当前显示媒体资源的位置
		 * @return 同一个Builder对象
		 */
		public Builder setItems(ArrayList<MediaMeta> items, int currentIndex) {
			// Throws NullPointerException for a null list; currentIndex is stored without a range
			// check.
			config.items = Preconditions.requireNonNull(items);
			config.currentIndex = currentIndex;
			return this;
		}

		/**
		 * 设置初始选中的媒体资源
		 *
		 * @param selectedItems 媒体资源集合
		 * @return 同一个Builder对象
		 */
		public Builder setSelectedItems(ArrayList<MediaMeta> selectedItems) {
			config.selectedItems = selectedItems;
			return this;
		}

		/**
		 * 配置初始位置
		 *
		 * @param position 初始位置
		 * @return 同一个Builder对象
		 */
		public Builder setInitialPosition(int position) {
			config.initialPosition = position;
			return this;
		}

		/**
		 * 配置缺省颜色
		 *
		 * @param color 缺省颜色
		 * @return 同一个Builder对象
		 */
		public Builder setDefaultColor(int color) {
			config.defaultColor = color;
			return this;
		}

		/**
		 * 配置整体主色和强调色
		 *
		 * @param primaryColor 整体主色
		 * @param secondaryColor 整体强调色
		 * @return 同一个Builder对象
		 */
		public Builder setColors(int primaryColor, int secondaryColor) {
			config.primaryColor = primaryColor;
			config.secondaryColor = secondaryColor;
			return this;
		}

		/**
		 * 创建{@link PickerConfig2} 对象
		 *
		 * @return 返回已配置好的{@link PickerConfig2} 对象
		 */
		public PickerConfig2 build() {
			// A selection list is created only for a positive limit, sized to it; with no limit or
			// a limit of zero, selectedItems stays null unless set.
			if (config.maxCount > 0 && config.selectedItems == null) {
				config.selectedItems = new ArrayList<>(config.maxCount);
			}
			return config;
		}
	}
}
