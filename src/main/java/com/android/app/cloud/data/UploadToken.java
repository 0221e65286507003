package com.android.app.cloud.data;

public class UploadToken {
    public String key_prefix;
    public String token;
    public String upload;
}
