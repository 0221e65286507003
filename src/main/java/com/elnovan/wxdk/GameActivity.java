package com.elnovan.wxdk;

import android.app.Activity;
import android.os.Bundle;

import com.mibelor.multiaid.MultiManager;

/** Hands an added app (extras "gamelib" and "user") to the clone engine, then closes. */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkg = getIntent().getStringExtra("gamelib");
        if (pkg != null) {
            MultiManager.getInstance().startApp(this, null, pkg, getIntent().getIntExtra("user", 0), false, false);
        }
        finish();
    }
}
