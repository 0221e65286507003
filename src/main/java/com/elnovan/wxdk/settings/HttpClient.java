package com.elnovan.wxdk.settings;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.util.RetrofitUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain text requests to the app's servers. Callbacks run on OkHttp's threads.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    private static final MediaType TEXT = MediaType.get("text/plain; charset=utf-8");

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /** The app's URLs are used as written. */
    public static String buildUrl(String url) {
        return url;
    }

    public static String getUrl(String url) {
        return buildUrl(url);
    }

    public void get(String url, Callback callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    public void post(String url, String body, Callback callback) {
        enqueue(new Request.Builder().url(url).post(RequestBody.create(body, TEXT)).build(), callback);
    }

    public void request(String url, String body, Callback callback) {
        post(url, body, callback);
    }

    private void enqueue(Request request, Callback callback) {
        RetrofitUtil.INSTANCE.createOkHttpClient(null, null).newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : null;
                if (response.isSuccessful()) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailed(response.code() + " " + body);
                }
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                callback.onFailed(e.getMessage());
            }
        });
    }

    public interface Callback {
        void onSuccess(String response);

        void onFailed(String info);
    }
}
