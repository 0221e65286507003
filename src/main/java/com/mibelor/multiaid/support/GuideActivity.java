package com.mibelor.multiaid.support;

import android.app.Activity;
import android.os.Bundle;

import com.elnovan.wxdk.R;

/**
 * The first-start guide, opened over the main screen on the first start; its button leads on to
 * the main screen.
 */
public class GuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guide_enter).setOnClickListener(v -> finish());
    }
}
