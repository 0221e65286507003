/*
 * Makes two blocking calls to the cloud API at CloudConfig's base URL: one trades a token id for
 * an upload token, the other posts a JSON event. Both use Retrofit's synchronous execute(), so
 * they must run off the Android main thread. Both catch every exception and log it instead of
 * throwing.
 */
package com.android.app.cloud.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.cloud.config.CloudConfig;
import com.android.app.cloud.data.UploadToken;
import com.galtenor.kxqp.model.ResponseData;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * 缓存日志库给云手机提供的上传日志接口
 */
public class CloudLogUploader {

    /**
     * Returns null for an empty tokenId, an unsuccessful HTTP response, a body that is null or has
     * a non-zero code, or any exception. Otherwise it returns the body's data, which may itself be
     * null.
     */
    public static UploadToken pullUploadToken(Context context, int uid, String tokenId) {
        try {
            if (TextUtils.isEmpty(tokenId)) {
                Log.e("CloudLogCatManager", "pullUplodToken: tokenId is empty");
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            // The request body is the JSON text {"token_id": tokenId}, sent as a string.
            jsonObject.put("token_id", tokenId);
            Response<ResponseData<UploadToken>> responseData =
                    CloudApiFactory.getInstance().getApi(context, 30000, 30000, CloudConfig.getBaseUrl()).getUploadToken(jsonObject.toString()).execute();
            Log.d("CloudLogCatManager", "pullUplodToken: responseData = " + responseData);

            if (responseData != null && responseData.isSuccessful()) {
                if (responseData.body() != null && responseData.body().code == 0) {
                    UploadToken uploadToken = responseData.body().data;
                    Log.d("CloudLogCatManager", "pullUplodToken: uploadToken = " + uploadToken);
                    return uploadToken;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CloudLogCatManager", "pullUplodToken: has exception = " + e.getMessage());
        }
        return null;
    }

    public static void uploadLogFile(Context context,JSONObject params) {
        try {
            // A null params throws NullPointerException at toString, and the catch below logs it.
            Response<ResponseData<Object>> responseData = CloudApiFactory.getInstance().getApi(context, 30000, 30000,CloudConfig.getBaseUrl()).postEvent(params.toString()).execute();
            Log.d("CloudLogCatManager", "uploadLogFileToServer: responseData = " + responseData);

            // Success here means only an HTTP 2xx status; unlike pullUploadToken, the response
            // body's code is not inspected.
            if (responseData != null && responseData.isSuccessful()) {
                Log.d("CloudLogCatManager", "uploadLogFileToServer: success");
            } else {
                Log.e("CloudLogCatManager", "uploadLogFileToServer: fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CloudLogCatManager", "uploadLogFileToServer: has exception = " + e.getMessage());
        }
    }
}
