package com.elnovan.wxdk.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.elnovan.wxdk.R;

/**
 * First-start introduction shown after the agreement. "Enter" marks the user as introduced
 * ("nav" in "hello" prefs) and reopens the launch screen ("from" = "hello"), which goes on to the
 * main screen and asks this page to close ("action.finish.self").
 */
public class NavActivity extends BaseActivity {
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav);
        registerReceiver(finishReceiver, new IntentFilter(getPackageName() + "action.finish.self"));
        findViewById(R.id.nav_enter).setOnClickListener(v -> {
            getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putBoolean("nav", true).apply();
            startActivity(new Intent(this, HelloActivity.class).putExtra("from", "hello")
                    .putExtra("defDisplayStyle", getIntent().getIntExtra("defDisplayStyle", -1)));
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }
}
