package com.android.app.cloud.data.request;

import java.util.List;

/**
 * 删除云文件夹中的文件
 */
public class DeleteFileRequest {
    public String token;
    public int rid;
    public int dirId;
    public String deviceUuid;
    public String dir;
    public List<String> names;
}
