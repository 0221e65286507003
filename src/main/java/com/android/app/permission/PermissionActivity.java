package com.android.app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

/** Opens the system all-files access page and reports whether access was granted. */
public class PermissionActivity extends Activity {

    public interface ResultCallback {
        void onResult(boolean granted);
    }

    private static ResultCallback pending;

    public static void requestManageStorage(Context context, ResultCallback callback) {
        pending = callback;
        Intent intent = new Intent(context, PermissionActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        try {
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            deliver();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        deliver();
    }

    private void deliver() {
        ResultCallback cb = pending;
        pending = null;
        if (cb != null) cb.onResult(Environment.isExternalStorageManager());
        finish();
    }
}
