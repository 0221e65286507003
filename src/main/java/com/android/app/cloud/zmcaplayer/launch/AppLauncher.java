package com.android.app.cloud.zmcaplayer.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.app.cloud.data.AppInfoBean;
import com.android.app.cloud.data.VipStatusInfo;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloud.zmcaplayer.client.CloudConnectManager;
import com.android.app.cloud.zmcaplayer.client.CloudPreStartService;
import com.android.app.cloud.zmcaplayer.client.VideoActivity;

/** Starts cloud apps in the player. */
public class AppLauncher {
    private final Activity activity;

    public AppLauncher(Activity activity) {
        this.activity = activity;
    }

    /** Opens the player on the app's cloud slot. */
    public void launch(AppInfoBean bean) {
        activity.startActivity(new Intent(activity, VideoActivity.class)
                .putExtra(CloudConnectManager.EXTRA_UID, bean.getUid())
                .putExtra(CloudConnectManager.EXTRA_HOME_PACKAGE, bean.getPkgName())
                .putExtra(CloudConnectManager.EXTRA_IS_WEBRTC, bean.getWebRtc())
                .putExtra("preStart", bean.isPreStart()));
    }

    /** The VIP flag of the app's cloud slot, 0 when the slot has none. */
    public static int getVipType(AppInfoBean bean) {
        VipStatusInfo.ListDTO info = CloudUserInfoManager.getInstance().getSpaceVipInfo(bean.getUid());
        return info == null ? 0 : info.vipFlag;
    }

    /** Starts the service that holds a session opened ahead of the player. */
    public static void preLaunch(Context context) {
        if (context != null) {
            context.startService(new Intent(context, CloudPreStartService.class));
        }
    }

    /** The session token for uid: the engine token last saved for that slot. */
    public static String createToken(Activity activity, String wanIp, int uid) {
        return CloudUserInfoManager.getInstance().getToken(uid);
    }
}
