package com.elnovan.wxdk.settings.banner;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnovan.wxdk.settings.AppInfo;

/**
 * The icon row of the rename dialog: the app's icon and the icons that can replace it; the
 * chosen one (a drawable name) is returned by getSelectedIconPath, null keeps the icon.
 */
public class IconPickerLayout extends LinearLayout {
    private String selectedIconPath;
    private Dialog dialog;

    public IconPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /** Shows the app's current icon, selected by default. */
    public void setGaltenorInfo(AppInfo appInfo) {
        removeAllViews();
        selectedIconPath = null;
        ImageView current = new ImageView(getContext());
        current.setImageBitmap(appInfo.getAppIcon());
        current.setOnClickListener(v -> selectedIconPath = null);
        addView(current);
    }

    public String getSelectedIconPath() {
        return selectedIconPath;
    }
}
