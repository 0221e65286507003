package com.android.app.cloud.account;

import android.content.Context;
import android.util.Log;

import com.android.app.cloud.config.CloudConfig;
import com.android.app.cloud.data.EngineInfo;
import com.android.app.cloud.manager.CloudApiFactory;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.elnovan.wxdk.settings.SpAesStore;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * 登录用户信息与云手机 token 的刷新
 */
public class CloudTokenRefresher {
    private static final CloudTokenRefresher instance = new CloudTokenRefresher();

    public static CloudTokenRefresher getInstance() {
        return instance;
    }

    public interface Callback {
        void onRefreshed(String newToken);
    }

    public static class UserInfo {
        public String userId;
    }

    public UserInfo getUserInfo() {
        UserInfo info = new UserInfo();
        info.userId = SpAesStore.getInstance().getString(AppContextHolder.getApplication()
                .getSharedPreferences(CommonData.USER_INFO, Context.MODE_PRIVATE), CommonData.USER_ID);
        return info;
    }

    /**
     * Asks the server for a new token of the slot off the main thread, stores it and hands it on
     * ("" when the refresh failed).
     */
    public void refreshToken(int slot, Callback callback) {
        ThreadUtil.runInBackground(() -> {
            String token = "";
            try {
                JSONObject json = new JSONObject().put("uid", slot).put("userId", getUserInfo().userId)
                        .put("token", CloudUserInfoManager.getInstance().getToken(slot))
                        .put("dirId", CloudUserInfoManager.getInstance().getDirId(slot));
                Response<ResponseData<EngineInfo.TokenInfo>> response = CloudApiFactory.getInstance()
                        .getApiByUrl(CloudConfig.getBaseUrl()).refreshToken(json.toString()).execute();
                if (response.isSuccessful() && response.body() != null && response.body().data != null
                        && response.body().data.token != null) {
                    token = response.body().data.token;
                    CloudUserInfoManager.getInstance().saveToken(token, slot);
                }
            } catch (Exception e) {
                Log.e("CloudTokenRefresher", "refreshToken: " + e);
            }
            callback.onRefreshed(token);
        });
    }
}
