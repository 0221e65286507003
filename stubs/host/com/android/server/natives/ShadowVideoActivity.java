// Stand-in for VideoActivity's methods declared native (their bodies are not in the tree): reading the launch, the
// lifecycle handed on to the connection manager, the buttons and touch, written from their names, callers and comments.
package com.android.server.natives;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.app.cloud.zmcaplayer.client.CloudConnectManager;
import com.android.app.cloud.zmcaplayer.client.VideoActivity;
import com.android.app.cloudPhone.server.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(VideoActivity.class)
public class ShadowVideoActivity extends ShadowActivity {
    @RealObject VideoActivity activity;

    private CloudConnectManager manager() {
        return ReflectionHelpers.getField(activity, "connectManager");
    }

    /** Reads the launch's extras into the manager. */
    @Implementation
    protected void c() {
        Intent intent = activity.getIntent();
        CloudConnectManager manager = manager();
        manager.mUid = intent.getIntExtra(CloudConnectManager.EXTRA_UID, CloudConnectManager.DEFAULT_UID);
        manager.mHomePackage = intent.getStringExtra(CloudConnectManager.EXTRA_HOME_PACKAGE);
        manager.mServerAddr = intent.getStringExtra(CloudConnectManager.EXTRA_SERVER_ADDR);
        manager.mServerPort = intent.getIntExtra(CloudConnectManager.EXTRA_SERVER_PORT, CloudConnectManager.DEFAULT_SERVER_PORT);
        manager.mToken = intent.getStringExtra(CloudConnectManager.EXTRA_SESSION_TOKEN);
        manager.mTokenId = intent.getStringExtra(CloudConnectManager.EXTRA_TOKEN_ID);
        manager.mRegionId = intent.getStringExtra(CloudConnectManager.EXTRA_REGION_ID);
        manager.vipFlag = intent.getIntExtra(CloudConnectManager.EXTRA_VIP_FLAG, 0);
        manager.cloudVipType = intent.getStringExtra(CloudConnectManager.EXTRA_CLOUD_VIP_TYPE);
        manager.isDebug = intent.getBooleanExtra(CloudConnectManager.EXTRA_IS_DEBUG, false);
        manager.mRemoteRender = !intent.getBooleanExtra(CloudConnectManager.EXTRA_IS_VIDEO, true);
        manager.mVideoOverWebRTC = intent.getBooleanExtra(CloudConnectManager.EXTRA_IS_WEBRTC, false);
        manager.screenshot = intent.getBooleanExtra(CloudConnectManager.EXTRA_IS_SCREENSHOT, false);
        manager.recordVideo = intent.getBooleanExtra(CloudConnectManager.EXTRA_IS_RECORD_VIDEO, false);
        manager.mBackgroundStateTimeoutSec = intent.getIntExtra(CloudConnectManager.EXTRA_SCREEN_BACKGROUNDSTATETIMEOUTSEC, 0);
    }

    @Implementation
    protected void onResume() {
        SuperCall.run(activity, "onResume");
        manager().onResume();
    }

    @Implementation
    protected void onPause() {
        manager().onPause();
        SuperCall.run(activity, "onPause");
    }

    @Implementation
    protected void onStop() {
        SuperCall.run(activity, "onStop");
    }

    /** Named apart from ShadowActivity.finish, which Activity's own finish reaches. */
    @Implementation(methodName = "finish")
    protected void finishPlayer() {
        SuperCall.run(activity, "finish");
    }

    @Implementation(methodName = "onDestroy")
    protected void destroyPlayer() {
        SuperCall.run(activity, "onDestroy");
        activity.unregisterReceiver(ReflectionHelpers.<BroadcastReceiver>getField(activity, "finishReceiver"));
        manager().destroy();
    }

    @Implementation(methodName = "onBackPressed")
    protected void backPressed() {
        manager().onBackPress();
    }

    /** The player's buttons: back and home go to the remote app, upload opens the album, the router starts the VPN. */
    @Implementation
    protected void a(View view) {
        CloudConnectManager manager = manager();
        int id = view.getId();
        if (id == R.id.btn_back || id == R.id.btn_home) {
            int key = id == R.id.btn_back ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_HOME;
            manager.sendRemoteKeyEvent(KeyEvent.ACTION_DOWN, key);
            manager.sendRemoteKeyEvent(KeyEvent.ACTION_UP, key);
        } else if (id == R.id.btn_upload_file) {
            manager.openAlbum();
        } else if (id == R.id.btn_start_network_router) {
            manager.startVpn(activity);
        }
    }

    /** Touch on the surface goes to the remote screen. */
    @Implementation
    protected boolean a(View view, MotionEvent event) {
        manager().sendRemoteMotionEvent(event);
        return true;
    }
}
