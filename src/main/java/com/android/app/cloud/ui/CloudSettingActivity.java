/*
 * Settings screen with a toggle for the cloud tab and an entry into CloudPhoneActivity. The toggle
 * starts from the value stored by CloudTabManager; each change is saved and then announced through
 * notifyCloudTabEnabled.
 */
package com.android.app.cloud.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.app.cloud.manager.CloudTabManager;
import com.android.app.cloud.widget.CustomToggleButton;
import com.android.app.cloudPhone.client.R;

public class CloudSettingActivity extends BaseFragmentActivity {
    private String logTag = "CloudSettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_setting);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);

        //初始化custom toggle
        CustomToggleButton customToggleButton = findViewById(R.id.cloud_toggle);
        // Read from storage each time the screen is created, so the toggle shows the saved
        // setting.
        boolean cloudTabEnabled = CloudTabManager.isCloudTabEnabled(getApplicationContext());
        customToggleButton.setToggle(cloudTabEnabled);
        customToggleButton.setOnSwitchButtonClickListener(this::onToggleChanged);

        //初始化开启云双开分身按钮
        findViewById(R.id.rl_enter_cloud_phone).setOnClickListener(this::onEnterCloudPhoneClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onToggleChanged(CustomToggleButton toggleButton, boolean isOpen) {
        Log.d(logTag, "initView: isOpen = " + isOpen);
        // Saved before notifying; notifyCloudTabEnabled receives the same value.
        CloudTabManager.setCloudTabEnabled(getApplicationContext(), isOpen);
        CloudTabManager.notifyCloudTabEnabled(isOpen);
    }

    private void onEnterCloudPhoneClicked(View view) {
        // Passes this activity, since startCloudPhone casts its context to Activity for the
        // transition.
        CloudPhoneActivity.startCloudPhone(this);
    }

    @Override
    public String getPageName() {
        // Display name used in the BiReport event sent by BaseFragmentActivity.
        return "云双开分身";
    }
}
