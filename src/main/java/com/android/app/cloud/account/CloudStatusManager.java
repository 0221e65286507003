package com.android.app.cloud.account;

import android.util.Log;

import com.android.app.cloud.config.CloudConfig;
import com.android.app.cloud.data.EngineInfo;
import com.android.app.cloud.manager.CloudApiFactory;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.galtenor.kxqp.model.ResponseData;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * 云手机槽位在服务端的状态：申请引擎、删除槽位。都是同步网络请求，不能在主线程调用。
 */
public class CloudStatusManager {
    private static final String TAG = "CloudStatusManager";
    private static final CloudStatusManager instance = new CloudStatusManager();

    public static CloudStatusManager getInstance() {
        return instance;
    }

    /**
     * @return 1 when the server deleted the slot, 0 otherwise
     */
    public int deleteCloudApp(int uid) {
        try {
            JSONObject json = new JSONObject().put("uid", uid).put("rid", CloudUserInfoManager.getInstance().getCRid())
                    .put("dirId", CloudUserInfoManager.getInstance().getDirId(uid));
            Response<ResponseData<Object>> response = CloudApiFactory.getInstance()
                    .getApiByUrl(CloudConfig.getBaseUrl()).deleteCloudApp(json.toString()).execute();
            return response.isSuccessful() && response.body() != null && response.body().code == 0 ? 1 : 0;
        } catch (Exception e) {
            Log.e(TAG, "deleteCloudApp: " + e);
            return 0;
        }
    }

    public EngineInfo requestEngineInfo(boolean preStart, String homePkg, int uid, boolean remoteRender, int vipFlag, boolean isDebug) {
        try {
            JSONObject json = new JSONObject().put("preStart", preStart).put("homePkg", homePkg).put("uid", uid)
                    .put("remoteRender", remoteRender).put("vipFlag", vipFlag).put("debug", isDebug)
                    .put("rid", CloudUserInfoManager.getInstance().getCRid())
                    .put("dirId", CloudUserInfoManager.getInstance().getDirId(uid));
            Response<ResponseData<EngineInfo>> response = CloudApiFactory.getInstance()
                    .getApiByUrl(CloudConfig.getBaseUrl()).requestEngineInfo(json.toString()).execute();
            return response.isSuccessful() && response.body() != null ? response.body().data : null;
        } catch (Exception e) {
            Log.e(TAG, "requestEngineInfo: " + e);
            return null;
        }
    }
}
