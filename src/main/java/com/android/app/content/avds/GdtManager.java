/*
 * Wraps the GDT ad SDK classes (GDTAdSdk, GlobalSetting, IBidding): one-time initialisation
 * guarded by a static flag, the personalised-recommendation switch, bidding loss notifications,
 * and a check that flags a null or finishing Activity context.
 */
package com.android.app.content.avds;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.pi.IBidding;

import java.util.HashMap;
import java.util.Map;

public class GdtManager {
    private static final String TAG = "GdtManager";
    private static boolean isInit = false;

    /**
     * @description:初始化广点通
     */
    public static void initSdk(Context context, String cid) {
        Log.d(TAG, "initSdk: " + cid + ", " + isInit + ", " + SDKStatus.getIntegrationSDKVersion());

        if (isInit) {
            return;
        }
        GDTAdSdk.initWithoutStart(context.getApplicationContext(), cid);
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                Log.d(TAG, "onStartSuccess: " + SDKStatus.getPluginVersion());
            }

            @Override
            public void onStartFailed(Exception e) {
                Log.d(TAG, "onStartFailed: " + e.toString());
            }
        });
        // Set right after start is requested, not in onStartSuccess, so later calls return early
        // even if start then reports failure.
        isInit = true;
    }

    /**
     * Always returns true, unlike the false default in AvdsFactory.setPersonalStatus.
     */
    public static boolean setPersonalStatus(boolean personalStatus) {
        Log.d(TAG, "setPersonalStatus: " + personalStatus);
        // 0 为个性化推荐允许状态 1为个性化推荐拒绝状态
        GlobalSetting.setPersonalizedState(personalStatus ? 0 : 1);
        return true;
    }

    /**
     * 给广点通相关的平台对象包括渲染对象发送竞价失败通知
     */
    public static void sendLossNotification(IBidding ad, int winPrice, int lossReason, String secondAdnId) {
        // A null ad is ignored. Otherwise the three values go into a map under the keys winPrice,
        // lossReason and adnId, and adnId holds secondAdnId.
        if (ad != null) {
            Map<String, Object> map = new HashMap<>();
            // 竞胜价格  竞胜 ecpm 价格， 单位为分
            map.put("winPrice", winPrice);

            /*
             * 竞败原因类型：
             * ADN_NO_BID(1) 无竞价返回
             * LOSS_TO_HIGHER_PRICE(2) 竞败（非最高价格）
             * LOSS_TO_CACHED_BID(3) 优先返回缓存
             * LOSS_TO_MEDIATION(4) 竞败（聚合）
             * TIMEOUT_TO_SSP(101) ADN返回但超过SSP接口超时
             */
            map.put("lossReason", lossReason);

            // 竞胜 ADN id
            map.put("adnId", secondAdnId);

            ad.sendLossNotification(map);
        }
    }

    /**
     * True means the context is unusable: it is null, or it is an Activity that is finishing. Any
     * non-Activity context, such as the application context, returns false.
     */
    public static boolean checkContext(Context activity) {
        return activity == null || (activity instanceof Activity && ((Activity) activity).isFinishing());
    }
}
