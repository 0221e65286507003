package com.galtenor.kxqp.util;

import android.content.Context;

import com.android.date.DateUtil;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.util.LogUtil;
import com.galtenor.kxqp.info.AppInfoUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import org.json.JSONObject;

/**
 * Conversion reports to the delivery ("tou") server: activation (type 1, once the OAID is known)
 * and the first ad click (type 2) go to ReportDo once each, retried on later events until they
 * succeed; launches go to ReportAct once a day.
 */
public class AppUtil {
    private static final String FILE = "tou_report";
    private static final String TAG = "AppUtil";

    public static String getDeviceId(Context context) {
        return AppInfoUtil.getDeviceId(context);
    }

    /** True once the ReportDo of this type has been accepted by the server. */
    public static boolean checkKsReportDo(Context context, int type) {
        return SpM.getBoolean(context, FILE, "done_" + type, false);
    }

    public static void onOaidReady(Context context) {
        want(context, 1);
    }

    public static void onAdClick(Context context) {
        want(context, 2);
    }

    public static void onAdClicked(Context context) {
        onAdClick(context);
    }

    public static void recordClick(Context context) {
        onAdClick(context);
    }

    /** Sends whatever is still owed, e.g. after the channel has been activated. */
    public static void syncState(Context context) {
        ThreadUtil.runInBackground(() -> flush(context));
    }

    public static void onAppStart(Context context) {
        String today = DateUtil.formatDate(System.currentTimeMillis());
        if (!today.equals(SpM.getString(context, FILE, "act_date", ""))) {
            ThreadUtil.runInBackground(() -> {
                if (!send(context, CommonData.ACTIVE_URL, 0).isEmpty()) {
                    SpM.putString(context, FILE, "act_date", today);
                }
            });
        }
    }

    public static void onClientLaunch(Context context) {
        onAppStart(context);
    }

    private static void want(Context context, int type) {
        SpM.putBoolean(context, FILE, "want_" + type, true);
        syncState(context);
    }

    private static synchronized void flush(Context context) {
        for (int type = 1; type <= 2; type++) {
            if (SpM.getBoolean(context, FILE, "want_" + type, false) && !checkKsReportDo(context, type)
                    && !send(context, CommonData.ACTIVATION_URL, type).isEmpty()) {
                SpM.putBoolean(context, FILE, "done_" + type, true);
            }
        }
    }

    /** Posts the device's report fields; the reply, or "" when it failed. */
    private static String send(Context context, String url, int type) {
        JsonWrapper json = new JsonWrapper(new JSONObject())
                .put("type", type)
                .put("pkg", context.getPackageName())
                .put("vc", DualaidApkInfoUser.getApkVersion(context))
                .put("chid", DualaidApkInfoUser.getMainChId(context))
                .put("subchid", DualaidApkInfoUser.getSubChId(context))
                .put("plat", DualaidApkInfoUser.getTouFangPlatFrom(context))
                .put("did", getDeviceId(context))
                .put("oaid", DualaidApkInfoUser.getOAID(context));
        String result = NetUtil.post(url, json.getJson().toString(), 15000, 15000);
        LogUtil.d(TAG, "send: " + url + ", type = " + type + ", result = " + result);
        return result;
    }
}
