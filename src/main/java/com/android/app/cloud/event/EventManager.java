/*
 * Process-wide singleton that forwards cloud UI requests to one registered EventAction. Each
 * instance method logs and then calls the handler if one is set. With no handler the call does
 * nothing and checkHasLogin answers false, so setEventAction has to run first. The static
 * openPayPageWithLimit gathers per-space subscription data from CloudUserInfoManager into a JSON
 * object and decides whether login is needed. It then routes through this same singleton either to
 * the login page or to the pay page.
 */
package com.android.app.cloud.event;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.cloud.data.AppInfoBean;
import com.android.app.cloud.data.VipStatusInfo;
import com.android.app.cloud.json.ToastUtils;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.elnovan.wxdk.state.AppStateUtil;
import com.elnovan.wxdk.util.LogUtil;

import org.json.JSONObject;

/**
 * @Description 事件管理类
 */
public class EventManager {

    private static EventManager instance;

    /**
     * The single handler: setEventAction replaces any earlier one, and passing null turns all
     * forwarding off.
     */
    private EventAction actionHandler;

    public static EventManager getInstance() {
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager();
                }
            }
        }
        return instance;
    }

    private EventManager() {

    }

    /**
     * Choices a storage-space dialog can report. They are passed unchanged as varargs to the
     * handler, so a caller may supply none, one or several.
     */
    public interface StorageSpaceCallback {
        void onRenew();
        void onUpgrade();
        void onPurchase();
        void onDismiss();
    }

    public void setEventAction(EventAction handler) {
        Log.d("EventManager", "registerEventAction: " + handler);
        actionHandler = handler;
    }

    /**
     * 调用支付页面
     */
    public void jumpToPay(Activity activity, JSONObject jsonObject) {
        Log.d("EventManager", "jumpToPay: " + activity + ", " + jsonObject + ", " + actionHandler);
        if (actionHandler != null) {
            actionHandler.onPay(activity, jsonObject);
        }
    }

    /**
     * 调用Web页面
     */
    public void jumpToWeb(Context context, JSONObject jsonObject) {
        Log.d("EventManager", "jumpToWeb: " + context + ", " + jsonObject + ", " + actionHandler);
        if (actionHandler != null) {
            actionHandler.onWebJump(context, jsonObject);
        }
    }

    /**
     * 检测是否登录
     */
    public boolean checkHasLogin(Context context) {
        Log.d("EventManager", "checkHasLogin: " + context + ", " + actionHandler);
        if (actionHandler != null) {
            return actionHandler.hasLogin(context);
        }
        // Without a handler the user counts as logged out, so openPayPageWithLimit asks for login
        // whenever the login check decides the result.
        return false;
    }

    /**
     * 调用登录页面
     */
    public void jumpToLogin(Activity activity) {
        Log.d("EventManager", "jumpToLogin: " + activity + ", " + actionHandler);
        if (actionHandler != null) {
            actionHandler.onLoginRequired(activity);
        }
    }

    /**
     * 调用存储弹窗
     */
    public void checkStorageSpaceDialog(Activity activity, String jsonParams, StorageSpaceCallback... callback) {
        Log.d("EventManager", "checkStorageSpaceDialog: " + activity + ", " + jsonParams);
        if (actionHandler != null) {
            actionHandler.onStorageSpaceDialog(activity, jsonParams, callback);
        }
    }

    /**
     * 调用支付页面-1
     */
    public static void openPayPage(Activity activity, AppInfoBean appInfoBean) {
        openPayPageWithLimit(activity, appInfoBean, false);
    }

    /**
     * 调用支付页面-2
     * @param storageLimited 是否为存储限制下跳转支付
     */
    public static void openPayPageWithLimit(Activity activity, AppInfoBean appInfoBean, boolean storageLimited) {
        // The lookups below return -1 when no user info is cached or no entry matches this uid,
        // and those -1 values are put into the pay JSON as they are.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("spaceId", CloudUserInfoManager.getInstance().getDirId(appInfoBean.getUid()));
            jsonObject.put("uid", appInfoBean.getUid());
            jsonObject.put("c_rid", CloudUserInfoManager.getInstance().getCRid());
            jsonObject.put("endTime", CloudUserInfoManager.getInstance().getEndTime(appInfoBean.getUid()));
            jsonObject.put("serverTime", CloudUserInfoManager.getInstance().getServerTime());
            // Title rule: package "com.phone.renewal" with uid 0 gives the first title, the same
            // package with any other uid gives the second, and any other package gives the third.
            jsonObject.put("cloudPayTilte", TextUtils.equals("com.phone.renewal", appInfoBean.getPkgName()) ?
                    appInfoBean.getUid() == 0 ? "升级存储空间" : "续费" : "订购");
            VipStatusInfo.ListDTO vipData = CloudUserInfoManager.getInstance().getSpaceVipInfo(appInfoBean.getUid());
            // The VIP fields, storageLimited among them, are added only when the cached list has
            // an entry for this uid. For an unknown space the pay page gets no storageLimited key
            // even if true was passed.
            if (vipData != null) {
                jsonObject.put("vipFlag", vipData.vipFlag);
                jsonObject.put("vipFlagDesc", vipData.vipFlagDesc);
                jsonObject.put("storageSize", vipData.storageSize);
                jsonObject.put("storageLimited", storageLimited);
            }

            // 检查登录状态
            boolean needLogin = false;

            // When isOverseas is true, payment needs a true hasLogin answer. Otherwise login is
            // needed only when the device UUID is empty and hasLogin is also false, so a device
            // with a UUID goes straight to payment.
            if (AppStateUtil.isOverseas(activity)) {
                // 海外版
                if (!EventManager.getInstance().checkHasLogin(activity)) {
                    needLogin = true;
                }
            } else {
                // 国内版：DeviceUuid为空且未登录时需要登录
                String deviceUuid = DualaidApkInfoUser.getDeviceUuid(activity);
                LogUtil.d("EventManager", "jumpToPay: deviceUuid = " + deviceUuid);
                if (TextUtils.isEmpty(deviceUuid) && !EventManager.getInstance().checkHasLogin(activity)) {
                    needLogin = true;
                }
            }

            // When login is needed the JSON built above is dropped, and the toast still shows even
            // if no handler exists to open a login page.
            if (needLogin) {
                ToastUtils.showToast(activity, "请先登录,再购买");
                EventManager.getInstance().jumpToLogin(activity);
                return;
            }

            EventManager.getInstance().jumpToPay(activity, jsonObject);
        } catch (Exception e) {
            // Reached by a JSONException from put or by runtime failures such as a null
            // appInfoBean. The error is only logged and neither page opens.
            e.printStackTrace();
            Log.e("EventManager", "jumpToPay: jumpToPay has exception = " + e.getMessage());
        }
    }
}
