package com.android.app.upload;

/**
 * 上传到对象存储的一个文件：存储中的 key、上传 token 与上传地址
 */
public class UploadRequest {
    final String bucket;
    final String key;
    final String mimeType;
    final String token;
    final String uploadUrl;
    final int type;

    public UploadRequest(String bucket, String key, String mimeType, String token, String uploadUrl, int type) {
        this.bucket = bucket;
        this.key = key;
        this.mimeType = mimeType;
        this.token = token;
        this.uploadUrl = uploadUrl;
        this.type = type;
    }

    @Override
    public String toString() {
        return "UploadRequest{key=" + key + ", uploadUrl=" + uploadUrl + ", type=" + type + "}";
    }
}
