package com.mibelor.multiaid.support.label;

import android.content.Context;

import com.android.app.util.resource.ResourceUtil;

/** Resources by name (strings, ids from ResourceUtil) plus layouts and dp sizes. */
public class LabelHelper extends ResourceUtil {

    public static int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }
}
