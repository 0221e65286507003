package com.elnovan.wxdk.uuid.http;

import com.galtenor.kxqp.network.converter.CryptoConverterFactory;

import retrofit2.Retrofit;

/** Makes a Retrofit service for a base url, with plain JSON bodies. */
public class RetrofitClient {

    public static <T> T create(Class<T> service, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(CryptoConverterFactory.PlainConverterFactory.INSTANCE)
                .build()
                .create(service);
    }
}
