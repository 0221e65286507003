/*
 * Shows the given text as a short Toast; like any Toast call it must run on a thread with a
 * Looper, normally the main thread.
 */
package com.android.app.cloud.json;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
}
