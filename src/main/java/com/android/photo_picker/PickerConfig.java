package com.android.photo_picker;

/**
 * 媒体选择器的配置：颜色与选择规则
 */
public class PickerConfig {
	public int backgroundColor;
	public int accentColor;
	public int textColor;
	public int buttonColor;
	public int buttonTextColor;
	private final SelectionConfig selectionConfig = new SelectionConfig(this);

	public static Builder newBuilder() {
		return new Builder();
	}

	public SelectionConfig getSelectionConfig() {
		return selectionConfig;
	}

	public static class Builder {
		private final PickerConfig config = new PickerConfig();

		public Builder setBackgroundColor(int color) {
			config.backgroundColor = color;
			return this;
		}

		public Builder setAccentColor(int color) {
			config.accentColor = color;
			return this;
		}

		public Builder setTextColor(int color) {
			config.textColor = color;
			return this;
		}

		public Builder setButtonColors(int color, int textColor) {
			config.buttonColor = color;
			config.buttonTextColor = textColor;
			return this;
		}

		public PickerConfig build() {
			return config;
		}
	}

	/**
	 * Setters change the owning config in place; apply returns it.
	 */
	public static class SelectionConfig {
		private final PickerConfig config;
		public int maxSelectCount = 1;
		public int spanCount = 3;
		public boolean multiSelect;
		public boolean showPreview;

		SelectionConfig(PickerConfig config) {
			this.config = config;
		}

		public SelectionConfig setMaxSelectCount(int count) {
			maxSelectCount = count;
			return this;
		}

		public SelectionConfig setSpanCount(int count) {
			spanCount = count;
			return this;
		}

		public SelectionConfig setMultiSelect(boolean multiSelect) {
			this.multiSelect = multiSelect;
			return this;
		}

		public SelectionConfig setShowPreview(boolean showPreview) {
			this.showPreview = showPreview;
			return this;
		}

		public PickerConfig apply() {
			return config;
		}
	}
}
