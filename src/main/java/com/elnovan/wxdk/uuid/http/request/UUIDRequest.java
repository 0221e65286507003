package com.elnovan.wxdk.uuid.http.request;

/** Body of the UUID get/update calls; baseUrl is the server it goes to. */
public class UUIDRequest {
    public String platform = "";
    public String osVersion = "";
    public int sdkVersion;
    public String model = "";
    public String brand = "";
    public String manufacturer = "";
    public int apkVersion;
    public String versionName = "";
    public int mainChId;
    public int subChId;
    public String packageName = "";
    public int sourceType;
    public int toufangPlatform;
    public String deviceId = "";
    public String androidId = "";
    public String oaid = "";
    public String imei = "";
    public String aid = "";
    public transient String baseUrl = "";

    private static String s(String v) {
        return v == null ? "" : v;
    }

    public static class Builder {
        private final UUIDRequest r = new UUIDRequest();

        public Builder platform(String v) { r.platform = s(v); return this; }
        public Builder osVersion(String v) { r.osVersion = s(v); return this; }
        public Builder sdkVersion(int v) { r.sdkVersion = v; return this; }
        public Builder model(String v) { r.model = s(v); return this; }
        public Builder brand(String v) { r.brand = s(v); return this; }
        public Builder manufacturer(String v) { r.manufacturer = s(v); return this; }
        public Builder apkVersion(int v) { r.apkVersion = v; return this; }
        public Builder versionName(String v) { r.versionName = s(v); return this; }
        public Builder mainChId(int v) { r.mainChId = v; return this; }
        public Builder subChId(int v) { r.subChId = v; return this; }
        public Builder packageName(String v) { r.packageName = s(v); return this; }
        public Builder sourceType(int v) { r.sourceType = v; return this; }
        public Builder toufangPlatform(int v) { r.toufangPlatform = v; return this; }
        public Builder deviceId(String v) { r.deviceId = s(v); return this; }
        public Builder androidId(String v) { r.androidId = s(v); return this; }
        public Builder oaid(String v) { r.oaid = s(v); return this; }
        public Builder imei(String v) { r.imei = s(v); return this; }
        public Builder serverUrl(String v) { r.baseUrl = s(v); return this; }

        public UUIDRequest build() {
            return r;
        }
    }
}
