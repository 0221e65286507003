package com.android.app.content.util;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain asynchronous GET and JSON POST; the answer comes through the Callback on OkHttp's thread.
 */
public class HttpUtil {

    private static final HttpUtil INSTANCE = new HttpUtil();
    private final OkHttpClient client = new OkHttpClient();

    public interface Callback {
        void onSuccess(String response);

        void onFailed(String info);
    }

    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    public void get(Context context, String url, Callback callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    public void post(String url, String body, Callback callback) {
        RequestBody requestBody = RequestBody.create(body, MediaType.get("application/json; charset=utf-8"));
        enqueue(new Request.Builder().url(url).post(requestBody).build(), callback);
    }

    private void enqueue(Request request, Callback callback) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailed(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() != null ? response.body().string() : "";
                response.close();
                if (callback == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    callback.onSuccess(text);
                } else {
                    callback.onFailed(response.code() + " " + text);
                }
            }
        });
    }
}
