package com.android.app.cloud.data;

/**
 * 请求云手机引擎的参数开关
 */
public class RequestEngineInfo {
    /** 是否在进入页面时预启动云手机（服务端随云手机信息下发 preLaunch） */
    public static boolean preLaunchEnabled = false;
}
