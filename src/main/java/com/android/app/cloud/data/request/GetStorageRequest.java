package com.android.app.cloud.data.request;

public class GetStorageRequest {
    public final int dirId;

    public GetStorageRequest(int dirId) {
        this.dirId = dirId;
    }
}
