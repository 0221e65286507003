package com.android.app.cloud.data.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询云文件夹内容
 */
public class FolderListRequest {
    private final String token;
    private final int rid;
    private final int dirId;
    private final String deviceUuid;
    private final String dir;

    public FolderListRequest(String token, int rid, int dirId, String deviceUuid, String dir) {
        this.token = token;
        this.rid = rid;
        this.dirId = dirId;
        this.deviceUuid = deviceUuid;
        this.dir = dir;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token).put("rid", rid).put("dirId", dirId).put("deviceUuid", deviceUuid).put("dir", dir);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
