package com.elnovan.wxdk.ad.banner;

/** App and device fields sent with a pay/share request (see ShareUtil2.buildAppInfoRequest). */
public class AppInfoRequest {
    private String sdkVersion;
    private String versionCode;
    private String versionName;
    private String compVersion;
    private String mainVersion;
    private String mainChannel;
    private String subChannel;
    private String uid;
    private String rid;
    private String aid;
    private String shareCode;
    private String type;
    private String des;

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setCompVersion(String compVersion) {
        this.compVersion = compVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public void setMainChannel(String mainChannel) {
        this.mainChannel = mainChannel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
