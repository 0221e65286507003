package com.android.app.cloud.api;

import com.android.app.cloud.data.EngineInfo;
import com.android.app.cloud.data.UploadToken;
import com.android.app.cloud.data.request.DeleteFileRequest;
import com.android.app.cloud.data.request.GetStorageRequest;
import com.galtenor.kxqp.model.ResponseData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 云手机服务端接口
 */
public interface CloudDAApi {
    @POST("getStorage.php")
    Call<ResponseData<Object>> refreshSpaceInfo(@Body GetStorageRequest request);

    @POST("deleteFile.php")
    Call<ResponseData> deleteFile(@Body DeleteFileRequest request);

    @POST("getUploadToken.php")
    Call<ResponseData<UploadToken>> getUploadToken(@Body String json);

    @POST("postEvent.php")
    Call<ResponseData<Object>> postEvent(@Body String json);

    @POST("requestEngine.php")
    Call<ResponseData<EngineInfo>> requestEngineInfo(@Body String json);

    @POST("deleteSpace.php")
    Call<ResponseData<Object>> deleteCloudApp(@Body String json);

    @POST("refreshToken.php")
    Call<ResponseData<EngineInfo.TokenInfo>> refreshToken(@Body String json);
}
