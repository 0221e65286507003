package com.android.app.manager;

import android.app.AlertDialog;
import android.content.Context;

import com.elnovan.wxdk.R;
import com.elnovan.wxdk.common.cloud.CloudUtil;

/**
 * The install-type chooser for an app being opened the first time: 0 normal clone, 1 independent
 * clone, 2 cloud phone (offered only while the server opens it). Closing it without a choice answers -1.
 */
public class AITD {
    public interface Callback {
        void onChosen(int type);
    }

    public static class Item {
        private final String title;
        private final String desc;
        private final int id;
        private final boolean checked;

        public Item(String title, String desc, int id, boolean checked) {
            this.title = title;
            this.desc = desc;
            this.id = id;
            this.checked = checked;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    public static void show(Context context, int uid, String pkg, Callback callback) {
        int[] titles = {R.string.install_type_normal, R.string.install_type_alone, R.string.install_type_cloud};
        CharSequence[] items = new CharSequence[CloudUtil.isEnabled(context) ? titles.length : titles.length - 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = context.getString(titles[i]);
        }
        int[] chosen = {-1};
        new AlertDialog.Builder(context)
                .setItems(items, (d, which) -> chosen[0] = which)
                .setOnDismissListener(d -> callback.onChosen(chosen[0]))
                .show();
    }
}
