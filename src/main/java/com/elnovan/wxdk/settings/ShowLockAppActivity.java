package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Handles the "show_lock_app" action: opens the screen of this app that its "targetActivity" extra
 * names (LockSettingActivity for the private space, AppLockActivity for the app lock), with the
 * same extras.
 */
public class ShowLockAppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String target = getIntent().getStringExtra("targetActivity");
        if (target != null) {
            startActivity(new Intent().setClassName(this, target).putExtras(getIntent()));
        }
        finish();
    }
}
