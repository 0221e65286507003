/*
 * Callbacks a host hands to EventManager.setEventAction so cloud features can open pay and web
 * pages from JSON parameters, check or request login, and show a storage-space dialog that answers
 * through StorageSpaceCallback.
 */
package com.android.app.cloud.event;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public interface EventAction {

    /**
     * 调用支付页面
     */
    void onPay(Activity activity, JSONObject jsonObject);

    /**
     * 调用Web页面
     */
    void onWebJump(Context context, JSONObject jsonObject);

    /**
     * 是否登录成功
     */
    boolean hasLogin(Context context);

    /**
     * 执行登录
     */
    void onLoginRequired(Activity activity);

    /**
     * 云空间不足弹窗
     */
    void onStorageSpaceDialog(Activity activity, String jsonParams, EventManager.StorageSpaceCallback... callback);
}
