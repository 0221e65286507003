/*
 * Hands out CloudDAApi service proxies that Retrofit builds for a given base URL. Each call asks
 * RetrofitUtil for a Retrofit instance with the interceptor last stored by setInterceptor. The
 * factory itself is a lazily created singleton.
 */
package com.android.app.cloud.manager;

import android.content.Context;
import android.util.LruCache;

import com.android.app.cloud.api.CloudDAApi;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.google.gson.Gson;

import okhttp3.Interceptor;

public class CloudApiFactory {

    private LruCache<String, CloudDAApi> apiCache;
    private Gson gson;
    /**
     * Static, so one interceptor is shared by every later getApiByUrl call; it is passed as null
     * until setInterceptor runs.
     */
    private static Interceptor interceptor;
    private CloudApiFactory() {
        apiCache = new LruCache<>(2);
        gson = new Gson();
    }

    public static CloudApiFactory getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder-class idiom: the JVM creates instance on first access to SingletonHolder, and class
     * initialization makes that thread-safe.
     */
    static class SingletonHolder {
        private static final CloudApiFactory instance = new CloudApiFactory();
    }

    public static void setInterceptor(Interceptor inter) {
        interceptor = inter;
    }

    public CloudDAApi getApi(Context context, final long connectTimeout, final long readTimeout,
                             String externalURL) {
        return getApiByUrl(externalURL);
    }


    public CloudDAApi getApiByUrl(String externalURL) {
        return RetrofitUtil.INSTANCE.getRetrofitInstance(externalURL, interceptor).create(CloudDAApi.class);
    }
}
