package com.elnovan.wxdk.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Recommended apps the user deleted from the grid: prefs "deleRomm", key "dele_pkgs" (a comma
 * list) and "<pkg>_time" (when it was deleted).
 */
public class DeletedAppUtil {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
    }

    public static String[] getDeletedPackages(Context context) {
        String list = sp(context).getString("dele_pkgs", "");
        return TextUtils.isEmpty(list) ? new String[0] : list.split(",");
    }

    public static void removeDeleted(String pkg, Context context) {
        StringBuilder sb = new StringBuilder();
        for (String p : getDeletedPackages(context)) {
            if (!p.equals(pkg)) sb.append(sb.length() > 0 ? "," : "").append(p);
        }
        sp(context).edit().putString("dele_pkgs", sb.toString()).remove(pkg + "_time").apply();
    }
}
