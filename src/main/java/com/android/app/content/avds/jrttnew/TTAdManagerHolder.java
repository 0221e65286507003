/*
 * Holds process-wide ad SDK setup. init runs SDK initialization under a lock and starts it.
 * getAdManager returns the SDK manager only after the start callback has fired, and null until
 * then. The flag is set on both success and failure, so callers such as the splash loader poll
 * getAdManager and then check TTAdSdk.isInitSuccess themselves. buildConfig picks a default app id
 * by package name, and its custom controller gates device-data queries on
 * CommonData.canReadAppInfo. setPersonalStatus pushes a later config update, separate from init.
 */
package com.android.app.content.avds.jrttnew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.app.content.avds.AvdIdManager;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.galtenor.kxqp.util.CommonData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTAdManagerHolder {

    /**
     * Set only inside the start callback, on success or on failure, so it means that start has
     * finished rather than that it succeeded.
     */
    private static boolean initialized;
    
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns null until a start callback has set the flag; the loader treats null as not ready
     * yet and retries.
     */
    public static TTAdManager getAdManager(){
        TTAdManager result = null;
        if(initialized) {
            result = TTAdSdk.getAdManager();
        }
        return result;
    }

    public static void init(final Context context, int adPlatId){
        doInit(context, adPlatId);
    }

    //广告sdk的初始化操作
    private static synchronized void doInit(Context context, int adPlatId){
        Log.d("TTAdManagerHolder", "doInit: 111111 " + initialized+ ", "
				+ Thread.currentThread().getName());
        // synchronized serialises concurrent callers. Once a start callback has set the flag,
        // later calls only log.
        if (!initialized) {
            Log.d("TTAdManagerHolder", "doInit: 22222 " + initialized + ", " + Thread.currentThread().getName());
            if(!initialized || !TTAdSdk.isSdkReady()) {
            	try {
                        // Init takes the application context and the built config. start follows
                        // it, and its callback arrives asynchronously, possibly after this method
                        // returns.
                        TTAdSdk.init(context.getApplicationContext(), buildConfig(context, adPlatId));
                        TTAdSdk.start(new TTAdSdk.Callback() {
                            @Override
                            public void success() {
                                Log.d("TTAdManagerHolder", "doInit success: ");
                                initialized = true;
                            }

                            @Override
                            public void fail(int code, String s) {
                                Log.d("TTAdManagerHolder", "doInit fail: " + "s=" + s + ", " + code);
                                // Failure also sets the flag so waiting callers stop polling; they
                                // learn the outcome from TTAdSdk.isInitSuccess.
                                initialized = true;
                            }
                        });
					} catch (Exception e) {
						// An exception from init or start is only printed. The flag stays false,
						// so getAdManager keeps returning null.
						e.printStackTrace();
					}
                Log.d("TTAdManagerHolder", "run: doInit: 3333 " + initialized);
            }
            Log.d("TTAdManagerHolder", "doInit: 5555 " + initialized + ", "
					+ Thread.currentThread().getName());
        }
    }

    private static TTAdConfig buildConfig(Context context, int adPlatId){
        String appName = context.getPackageName();
        String defaultAppId;
        // Each known package name maps to its own default app id, and any other package gets a
        // shared fallback.
        switch (appName){
            case "com.xyn.wskai":
                defaultAppId = "YOUR_APP_ID_1";
                break;
            case "com.mibelor.masaid":
                defaultAppId = "YOUR_APP_ID_2";
                break;
            case "com.mibelor.maid":
                defaultAppId = "YOUR_APP_ID_3";
                break;
            case "com.mibelor.masteraid":
                defaultAppId = "YOUR_APP_ID_4";
                break;
            case "com.gna.weif":
                defaultAppId = "YOUR_APP_ID_5";
                break;
            case "com.galtenor.dualaid":
                defaultAppId = "YOUR_APP_ID_6";
                break;
            default:
                defaultAppId = "YOUR_APP_ID_7";
                break;
        }
        // The default goes with the platform id to AvdIdManager.getAppId, and its return value is
        // the id actually configured.
        String appId = AvdIdManager.getAppId(context, adPlatId, defaultAppId);
        Log.d("TTAdManagerHolder", "buildConfig: " + appId + ", " + defaultAppId +
				", sdkver = " + TTAdSdk.getAdManager().getSDKVersion() +
				", getPluginVersion=" + TTAdSdk.getAdManager().getPluginVersion());
        // The custom controller below answers the SDK's device-data and permission queries.
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName("APP测试媒体")
                .debug(CommonData.DEBUG_AD_LOG)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .allowShowNotify(true)//是否允许sdk展示通知栏提示
                .customController(new TTCustomController() {
                    @Override
                    public boolean alist() {
						// Each permission query below returns the same CommonData.canReadAppInfo
						// result, so one switch grants or withholds all of them together.
						boolean canRead = CommonData.canReadAppInfo();
						Log.d("TTAdManagerHolder", "alist: " + canRead);
                        return canRead;
                    }

                    @Override
                    public String getDevOaid() {
						boolean canRead = CommonData.canReadAppInfo();
						String result = null;
						// The OAID is supplied only when app info may not be read; when it may,
						// null is returned.
						if(!canRead) {
                        	result = CommonData.getOaid();
                        	Log.d("TTAdManagerHolder", "buildConfig getDevOaid: " + result);
						}
                        return result;
                    }

                    @Override
                    public boolean isCanUseWifiState() {
						boolean canRead = CommonData.canReadAppInfo();
						Log.d("TTAdManagerHolder", "isCanUseWifiState: " + canRead);
                        return canRead;
                    }

                    @Override
                    public boolean isCanUseLocation() {
						boolean canRead = CommonData.canReadAppInfo();
						Log.d("TTAdManagerHolder", "isCanUseLocation: " + canRead);
                        return canRead;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
						boolean canRead = CommonData.canReadAppInfo();
						Log.d("TTAdManagerHolder", "isCanUsePhoneState: " + canRead);
                        return canRead;
                    }

                    @Override
                    public boolean isCanUsePermissionRecordAudio() {
						boolean canRead = CommonData.canReadAppInfo();
						Log.d("TTAdManagerHolder", "isCanUsePermissionRecordAudio: " + canRead);
                        return canRead;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
						boolean canRead = CommonData.canReadAppInfo();
						Log.d("TTAdManagerHolder", "isCanUseWriteExternal: " + canRead);
                        return canRead;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
						boolean canRead = CommonData.canReadAppInfo();
						Log.d("TTAdManagerHolder", "isCanUseAndroidId: " + canRead);
                        return canRead;
                    }

                    @Override
                    public Map<String, Object> userPrivacyConfig() {
                        Map<String, Object> map = new HashMap<>();
                        Log.d("TTAdManagerHolder", "userPrivacyConfig: " + CommonData.canReadAppInfo());

						// When app info may not be read, the map carries uip set to "0"; otherwise
						// it is empty.
						if(!CommonData.canReadAppInfo()) {
							map.put("uip", "0");
                        }
                        return map;
                    }

                    @Override
                    public boolean isCanUseMessage() {
						boolean canRead = CommonData.canReadAppInfo();
						Log.d("TTAdManagerHolder", "isCanUseMessage: " + canRead);
                        return canRead;
                    }

                    @Override
                    public String getAndroidId() {
                        // Returned regardless of canReadAppInfo, unlike the other queries.
                        return CommonData.getAndroidId();
                    }
                })
                .build();
    }


    // 开启个人广告化 or 关闭个人广告化
    public static boolean setPersonalStatus(boolean openOrClose){
        // Builds a one-item JSON array. For example, true gives
        // [{"name":"personal_ads_type","value":"1"}], and false gives the same with "0".
        JSONArray array = new JSONArray();
        try {
            JSONObject push = new JSONObject();
            push.put("name", "personal_ads_type");
            push.put("value", openOrClose ? "1" : "0");
            array.put(push);
            Log.d("TTAdManagerHolder", "setPersonalStatus: " +
					(openOrClose ? "open" : "close") + " Personal");
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("TTAdManagerHolder", "setPersonalStatus: " + array.toString());

        // If a JSON step threw, the array sent is whatever was built so far. The method returns
        // true in every case.
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder()
                .data(array.toString())
                .build());
        return true;
    }
}
