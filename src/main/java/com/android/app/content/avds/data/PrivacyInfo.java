package com.android.app.content.avds.data;

/**
 * App compliance info of a download ad: name, version, developer and the privacy, permission and
 * function page urls.
 */
public class PrivacyInfo {

    private String appName;
    private String version;
    private String developer;
    private String privacy;
    private String permission;
    private String function;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    @Override
    public String toString() {
        return "PrivacyInfo{appName='" + appName + "', version='" + version + "', developer='" + developer
                + "', privacy='" + privacy + "', permission='" + permission + "', function='" + function + "'}";
    }
}
