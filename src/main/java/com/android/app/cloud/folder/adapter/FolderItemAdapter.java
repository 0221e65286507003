/*
 * Shows a folder's entries in a RecyclerView, with a selection mode in which a tap toggles a
 * checkbox instead of opening the entry. Selection is held twice: selectedItems keeps the objects
 * for getSelectedItems and removal, and selectedKeys keys them by name for lookup during binding.
 * setSelectionMode starts a fresh selection, toggleSelection flips one entry, and clearSelection
 * removes the selected entries from the list and leaves selection mode. Folders show a child
 * count, while other entries load an icon from a URL through Glide and show size and time.
 */
package com.android.app.cloud.folder.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.data.FileFolderItemData;
import com.android.app.cloud.json.DateFormatUtils;
import com.android.app.cloud.json.FileUtils;
import com.android.app.cloudPhone.base.R;
import com.mibelor.glide.GlideHolder;
import com.mibelor.glide.ImageLoadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderItemAdapter extends RecyclerView.Adapter<FolderItemAdapter.ItemHolder> {

    /**
     * Used as the Glide context when binding file icons.
     */
    private Context context;
    /**
     * Held by reference, so setItems and clearSelection change the list the caller passed in.
     */
    private List<FileFolderItemData> items;
    private OnItemClickListener itemClickListener;
    private boolean selectionMode = false;
    private List<FileFolderItemData> selectedItems = new ArrayList<>();
    /**
     * A name-to-name map used as a set, so entries sharing a name also share one checked state on
     * screen.
     */
    private HashMap<String, String> selectedKeys = new HashMap<>();

    public FolderItemAdapter(Context context, List<FileFolderItemData> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener clicker) {
        this.itemClickListener = clicker;
    }

    /**
     * Entering selection mode always clears the previous selection. Leaving it keeps both
     * selection collections but hides the checkboxes.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (selectionMode) {
            selectedItems.clear();
            selectedKeys.clear();
        }
        notifyDataSetChanged();
    }

    public void setItems(List<FileFolderItemData> items) {
        // A different list has its contents copied into the held list, which keeps the caller's
        // original reference in step. Passing the held list itself, or having none yet, just
        // assigns it.
        if (this.items != null && this.items != items) {
            this.items.clear();
            this.items.addAll(items);
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // Does nothing when either list is empty or when any selected entry is missing from items.
        // Otherwise the selected entries, matched by equals, are removed and selection mode ends.
        if (selectedItems != null && items != null && selectedItems.size() > 0 && items.size() > 0) {
            if (items.containsAll(selectedItems)) {
                items.removeAll(selectedItems);
                selectedItems.clear();
                selectedKeys.clear();
                selectionMode = false;
                notifyDataSetChanged();
            }
        }
    }

    public List<FileFolderItemData> getSelectedItems() {
        return selectedItems;
    }

    public void toggleSelection(FileFolderItemData itemData, int position) {
        // Membership is checked by name, while selectedItems is updated by equals. Only the given
        // position is redrawn.
        if (selectedKeys.containsKey(itemData.name)) {
            selectedKeys.remove(itemData.name);
            selectedItems.remove(itemData);
        } else {
            selectedKeys.put(itemData.name, itemData.name);
            selectedItems.add(itemData);
        }
        notifyItemChanged(position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.folder_item_layout, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // A position outside the list binds nothing, leaving the holder's views as they were.
        if (position >= 0 && position < this.items.size()) {
            FileFolderItemData item = this.items.get(position);
            Log.d("FolderItemAdapter", "onBindViewHolder: " + item);
            // 显示多选框
            holder.selectIcon.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            holder.selectIcon.setImageResource(selectedKeys.containsKey(item.name) ? R.drawable.item_selected_ic : R.drawable.item_unselect_ic);
            // A null type skips icon, description and time setup, but the name and the click
            // handler are still applied.
            if (item.type != null) {
                switch (item.type) {
                    case "dir":
                        holder.itemIcon.setImageResource(R.drawable.ic_folder);
                        holder.timeText.setVisibility(View.GONE);
                        holder.enterIcon.setVisibility(View.VISIBLE);
                        // For example, a subFileCount of 3 shows as "3项".
                        holder.descText.setText(item.subFileCount + "项");
                        break;
                    default:
                        Log.d("FolderItemAdapter", "onBindViewHolder: " + context + ", load img = " + item.iconUrl);
                        // 加载 icon
                        if (!TextUtils.isEmpty(item.iconUrl)) {
                            // The folder drawable stands in until the bitmap arrives. The listener
                            // only logs and returns the base class's result.
                            GlideHolder.with(context).asBitmap()
                                    .load(item.iconUrl)
                                    .listener(new ImageLoadListener<Bitmap>() {
                                        @Override
                                        public boolean onException(Exception e) {
                                            e.printStackTrace();
                                            Log.d("FolderItemAdapter", "onException: e = " + e.getMessage() + ", item = " + item.name + ", url = " + item.iconUrl);
                                            return super.onException(e);
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource) {
                                            Log.d("FolderItemAdapter", "onResourceReady: resource = " + resource + ", item = " + item.name + ", url = " + item.iconUrl);
                                            return super.onResourceReady(resource);
                                        }
                                    }).placeholder(R.drawable.ic_folder).into(holder.itemIcon);
                        } else {
                            holder.itemIcon.setImageResource(R.drawable.ic_folder);
                        }
                        holder.timeText.setVisibility(View.VISIBLE);
                        holder.enterIcon.setVisibility(View.GONE);
                        holder.descText.setText(FileUtils.formatSize(item.size));
                        holder.timeText.setText(DateFormatUtils.formatTimestamp(item.time));
                        break;
                }
            }
            holder.nameText.setText(item.name);
            // The handler captures the item and position from this bind. With no listener set,
            // taps do nothing, even in selection mode.
            holder.itemView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    if (selectionMode) {
                        toggleSelection(item, position);
                    } else {
                        itemClickListener.onItemClick(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }


    /**
     * Looks up the row's views once at creation so that binding avoids repeated findViewById
     * calls.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {

        public ImageView itemIcon;
        public TextView nameText;
        public TextView descText;
        public TextView timeText;
        public ImageView enterIcon;
        public ImageView selectIcon;

        public ItemHolder(View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.select_iv);
            itemIcon = itemView.findViewById(R.id.item_iv);
            nameText = itemView.findViewById(R.id.item_name_tv);
            descText = itemView.findViewById(R.id.item_desc);
            timeText = itemView.findViewById(R.id.item_time_tv);
            enterIcon = itemView.findViewById(R.id.item_enter_ic);
        }

        @Override
        public String toString() {
            return "ItemHolder{" +
                    "itemIv=" + itemIcon +
                    ", itemNameTv=" + nameText +
                    ", itemDescTv=" + descText +
                    ", itemTimeTv=" + timeText +
                    ", enterIv=" + enterIcon +
                    ", selectIv=" + selectIcon +
                    '}';
        }
    }

    /**
     * Gets taps only while selection mode is off, because in selection mode a tap toggles the
     * entry instead.
     */
    public interface OnItemClickListener {
        void onItemClick(FileFolderItemData item);
    }
}
