package com.android.app.cloud.data.request;

import android.content.Context;

import com.android.app.cloud.data.FileFolderItemData;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CloudRequestHelper {

    /**
     * Caches the last listing of a folder of a slot in the "cloud_folder" preferences.
     */
    public static void saveFolderList(List<FileFolderItemData> list, Context context, String dir, int slot) {
        context.getSharedPreferences("cloud_folder", Context.MODE_PRIVATE).edit()
                .putString(slot + "_" + dir, new Gson().toJson(list)).apply();
    }

    public static DeleteFileRequest buildDeleteRequest(Context context, List<FileFolderItemData> items, String dir, int uid) {
        CloudUserInfoManager manager = CloudUserInfoManager.getInstance();
        DeleteFileRequest request = new DeleteFileRequest();
        request.token = manager.getToken(uid);
        request.rid = manager.getCRid();
        request.dirId = manager.getDirId(uid);
        request.deviceUuid = DualaidApkInfoUser.getDeviceUuid(context);
        request.dir = dir;
        request.names = new ArrayList<>();
        for (FileFolderItemData item : items) {
            request.names.add(item.name);
        }
        return request;
    }
}
