package com.android.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;

import com.android.app.manager.AITD;

import java.util.ArrayList;

/** A list of choices; a tap answers the chosen item, the outside or Back closes it. */
public class ItemListDialog {
    private final Context context;
    private final ArrayList<AITD.Item> items;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClicked(AITD.Item item);

        void onCloseClicked();

        void onKeyBack();
    }

    public ItemListDialog(Context context, ArrayList<AITD.Item> items) {
        this.context = context;
        this.items = items;
    }

    public ItemListDialog setListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(titles, (d, which) -> listener.onItemClicked(items.get(which)))
                .setOnCancelListener(d -> listener.onCloseClicked())
                .create();
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                listener.onKeyBack();
            }
            return false;
        });
        dialog.show();
    }
}
