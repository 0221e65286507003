package com.android.app.upload;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 表单上传文件到对象存储（字段 token、key、file），成功时回调存储中的 key，失败时回调 null。
 */
public class Uploader {
    private static final Uploader instance = new Uploader();
    private final OkHttpClient client = new OkHttpClient();

    public interface UploadCallback {
        void onUploaded(String uploadKey);
    }

    public static Uploader getInstance() {
        return instance;
    }

    /**
     * @return false when the file does not exist and nothing was sent
     */
    public boolean upload(Context context, UploadRequest request, String filePath, UploadCallback callback) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return false;
        }
        MediaType mediaType = MediaType.parse(request.mimeType != null ? request.mimeType : "application/octet-stream");
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", request.token)
                .addFormDataPart("key", request.key)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, mediaType))
                .build();
        client.newCall(new Request.Builder().url(request.uploadUrl).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("Uploader", "upload: " + e);
                callback.onUploaded(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String key = null;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        key = new JSONObject(response.body().string()).optString("key", request.key);
                    }
                } catch (Exception e) {
                    Log.e("Uploader", "upload: " + e);
                }
                response.close();
                callback.onUploaded(key);
            }
        });
        return true;
    }
}
