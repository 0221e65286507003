package com.android.app.cloud.data;

import android.text.TextUtils;

/**
 * 服务端分配的云手机引擎：地址与连接 token
 */
public class EngineInfo {
    public String ip;
    public String port;
    public String wanIP;
    public String tokenId;
    public TokenInfo tokenInfo;
    public StartParams startParams;

    public static boolean isValid(EngineInfo info) {
        return info != null && !TextUtils.isEmpty(info.ip) && !TextUtils.isEmpty(info.port)
                && TextUtils.isDigitsOnly(info.port) && info.startParams != null;
    }

    public static class TokenInfo {
        public String token;
    }

    public static class StartParams {
        public int video_switch_account_unban;
        public int video_switch_start_cloud_direct;
    }
}
