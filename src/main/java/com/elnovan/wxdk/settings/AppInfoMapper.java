package com.elnovan.wxdk.settings;

import com.elnovan.wxdk.AppInfo;

import java.io.Serializable;
import java.util.HashMap;

/** The add-list entry as the extra "game" of the add broadcast. */
public class AppInfoMapper {
    public static Serializable toSerializable(AppInfo app) {
        HashMap<String, String> map = new HashMap<>();
        map.put("gameLib", app.gameLib);
        map.put("packageName", app.getPkgName());
        map.put("appName", app.appName);
        return map;
    }
}
