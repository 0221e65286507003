/*
 * Hosts CloudMultiOpenFragment in fl_container under a transparent status bar, passing it the
 * launchWx intent extra and back presses. startCloudPhone launches the activity with a slide-left
 * transition and needs an Activity context.
 */
package com.android.app.cloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.app.cloudPhone.client.R;

public class CloudPhoneActivity extends BaseFragmentActivity {

    private CloudMultiOpenFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_phone);

        fragment = new CloudMultiOpenFragment();
        // commitAllowingStateLoss commits even after state was saved, at the cost of possibly
        // losing the transaction on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment)
                .commitAllowingStateLoss();
        // A missing extra means false.
        boolean launchWx = getIntent().getBooleanExtra("launchWx", false);
        Log.d("CloudPhoneActivity", "onCreate: launchWx = " + launchWx);
        fragment.setNeedLaunchFirstCloudWx(launchWx);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume because BaseFragmentActivity.onResume reads transparentStatus
        // to choose the status bar style.
        setTransparentStatus(true);
        super.onResume();
    }

    public static void startCloudPhone(Context context) {
        Log.d("CloudPhoneActivity", "startSelf: ");
        // context must be an Activity: the cast on the next line otherwise throws
        // ClassCastException, after the activity has already been started.
        context.startActivity(new Intent(context, CloudPhoneActivity.class));
        ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // A true result means the fragment consumed the back press; otherwise the activity
            // handles it as usual.
            if (fragment.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public String getPageName() {
        return "云分身";
    }

}
