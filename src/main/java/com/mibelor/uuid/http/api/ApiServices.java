package com.mibelor.uuid.http.api;

import com.elnovan.wxdk.uuid.http.request.UUIDRequest;
import com.galtenor.kxqp.model.ResponseData;
import com.mibelor.uuid.bean.UUIDBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The uuid server: get a uuid, or update the fields sent for it. */
public interface ApiServices {
    @POST("getUUID")
    Call<ResponseData<UUIDBean>> getUUID(@Body UUIDRequest request);

    @POST("updateUUIDInfo")
    Call<ResponseData> updateUUIDInfo(@Body UUIDRequest request);
}
