package com.elnovan.wxdk.settings;

/** The server's newest APK of a cloned app. */
public class RemoteApkInfo {
    public int versionCode;
    public String md5;
    public int uid;
    public String packageName;

    public int getVersionCode() { return versionCode; }
    public String getMd5() { return md5; }
    public void setUid(int uid) { this.uid = uid; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
}
