package com.elnovan.wxdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnovan.wxdk.ad.banner.ShareUtil2;

/** Opened from the banner's share page: shares the app's share text through the system chooser. */
public class AdDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = ShareUtil2.getShareContent(this);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(content) ? getString(R.string.app_name) : content);
        startActivity(Intent.createChooser(send, getString(R.string.ic_share)));
        finish();
    }
}
