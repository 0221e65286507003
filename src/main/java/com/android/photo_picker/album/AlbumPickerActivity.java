package com.android.photo_picker.album;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.photo_picker.PickerConfig;
import com.android.photo_picker.R;

import java.util.ArrayList;

/**
 * 媒体选择页：网格显示全部图片和视频，选中后点“完成”交给 {@link OnMediaPickedListener}；
 * 配置了预览时，长按一项在 {@link MediaPreviewFragment} 中预览（视频可播放），返回键关闭预览。
 */
public class AlbumPickerActivity extends FragmentActivity {

	private final ArrayList<MediaMeta> items = new ArrayList<>();
	private final ArrayList<MediaMeta> selected = new ArrayList<>();
	private final MediaAlbumLoader loader = new MediaAlbumLoader();
	private PickerConfig config;
	private TextView titleView;
	private Button doneButton;
	private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = AlbumPicker.config;
		if (config == null) {
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(config.backgroundColor);
		titleView = new TextView(this);
		titleView.setTextColor(config.textColor);
		titleView.setTextSize(18);
		bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		doneButton = new Button(this);
		doneButton.setText(android.R.string.ok);
		doneButton.setBackgroundColor(config.buttonColor);
		doneButton.setTextColor(config.buttonTextColor);
		doneButton.setOnClickListener(v -> deliver());
		bar.addView(doneButton);
		root.addView(bar);
		RecyclerView grid = new RecyclerView(this);
		grid.setLayoutManager(new GridLayoutManager(this, Math.max(1, config.getSelectionConfig().spanCount)));
		adapter = new GridAdapter();
		grid.setAdapter(adapter);
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		updateTitle();
		loader.loadAlbums(getApplicationContext(), true, true, true, buckets -> runOnUiThread(() -> {
			items.clear();
			if (!buckets.isEmpty()) items.addAll(buckets.get(0).items);
			adapter.notifyDataSetChanged();
		}));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loader.cancelLoad();
		if (isFinishing()) {
			AlbumPicker.listener = null;
		}
	}

	private void updateTitle() {
		titleView.setText(getString(R.string.lib_album_picker_all_picture) + " (" + selected.size() + "/" + config.getSelectionConfig().maxSelectCount + ")");
		doneButton.setEnabled(!selected.isEmpty());
	}

	private void toggle(MediaMeta meta) {
		PickerConfig.SelectionConfig selection = config.getSelectionConfig();
		if (!selection.multiSelect) {
			selected.clear();
			selected.add(meta);
			deliver();
			return;
		}
		if (!selected.remove(meta)) {
			if (selected.size() >= selection.maxSelectCount) return;
			selected.add(meta);
		}
		updateTitle();
		adapter.notifyDataSetChanged();
	}

	private void deliver() {
		OnMediaPickedListener listener = AlbumPicker.listener;
		AlbumPicker.listener = null;
		if (listener != null) {
			listener.onPicked(new ArrayList<>(selected));
		}
		finish();
	}

	private void showPreview(MediaMeta meta, int position) {
		MediaPreviewFragment preview = MediaPreviewFragment.obtain(position);
		preview.setMediaMeta(meta);
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, preview).addToBackStack(null).commit();
	}

	private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ImageView image = new ImageView(parent.getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int size = parent.getWidth() / Math.max(1, config.getSelectionConfig().spanCount);
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : 300));
			return new RecyclerView.ViewHolder(image) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			MediaMeta meta = items.get(position);
			ImageView image = (ImageView) holder.itemView;
			if (AlbumPicker.imageLoader != null) {
				AlbumPicker.imageLoader.loadThumbnail(image.getContext(), meta, image);
			}
			if (selected.contains(meta)) {
				image.setColorFilter((config.accentColor & 0x00ffffff) | 0x80000000);
			} else {
				image.setColorFilter(Color.TRANSPARENT);
			}
			image.setOnClickListener((View v) -> toggle(meta));
			if (config.getSelectionConfig().showPreview) {
				image.setOnLongClickListener(v -> {
					showPreview(meta, holder.getAdapterPosition());
					return true;
				});
			}
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}
}
