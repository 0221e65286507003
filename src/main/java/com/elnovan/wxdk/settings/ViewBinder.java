package com.elnovan.wxdk.settings;

import android.content.Context;
import android.view.View;

/** Finds a view and tags it with its role number (read back by the click handler). */
public class ViewBinder {
    private static final ViewBinder INSTANCE = new ViewBinder();

    public static ViewBinder getInstance(Context context) {
        return INSTANCE;
    }

    public View bindView(View root, int id, int tag) {
        View v = root.findViewById(id);
        if (v != null) v.setTag(tag);
        return v;
    }
}
