package com.mibelor.multiaid.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

/** Asks once, on a tall screen, to let the app use the whole screen. */
public class FullScreenPrompt {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("full_screen_prompt", Context.MODE_PRIVATE);
    }

    /** Marks the prompt as wanted (first start on a tall screen). */
    public static void init(Context context) {
        prefs(context).edit().putBoolean("needed", true).apply();
    }

    public static boolean isNeeded(Context context) {
        return prefs(context).getBoolean("needed", false);
    }

    public static boolean isPrompted(Context context) {
        return prefs(context).getBoolean("prompted", false);
    }

    public static void show(Activity activity) {
        prefs(activity).edit().putBoolean("prompted", true).apply();
        int msg = activity.getResources().getIdentifier("full_screen_prompt", "string", activity.getPackageName());
        if (msg != 0) {
            new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
