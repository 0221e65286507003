/*
 * Hosts a single PayMoreCountsFragment in fl_container and acts as a relay for it, handing over
 * the launching intent, every later intent and all activity results. On creation it sends an
 * analytics event tagged with the page name returned by getPageName.
 */
package com.elnovan.wxdk.ad.banner;

import android.content.Intent;
import android.os.Bundle;

import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.DialogNameProvider;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.settings.BaseActivity;

/**
 * VIP会员页。
 */
public class MemberActivity extends BaseActivity implements DialogNameProvider {
    private PayMoreCountsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BiReport.builder().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
        setContentView(R.layout.zf6);

        // A new fragment is built on every onCreate, and replace drops whatever the container held
        // before; commitAllowingStateLoss avoids an exception if state has already been saved.
        fragment = new PayMoreCountsFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(0, 0, 0, 0)
                .replace(R.id.fl_container, fragment)
                .commitAllowingStateLoss();

        // The intent is handed straight to the fragment object, so it is already set when the
        // queued commit attaches the fragment.
        fragment.setIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later launches that reuse this activity pass their intent on, so the fragment reads the
        // newest one.
        fragment.setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from here are passed on so the fragment can handle them.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getPageName() {
        return "会员";
    }
}
