package com.elnovan.wxdk.settings;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.app.alone.AloneManager;

/**
 * One tile of the app grid: a cloned app, a recommended app, an activity icon or an offline ad.
 * Its install type is the one saved for the app and slot (AloneManager), -1 when none is saved.
 */
public class AppInfo {
    public String appPackageName;
    public String appName;
    public Bitmap appIcon;
    public String iconPath;
    public String appIconPath;
    public String path;
    public String gameType;
    public String type;
    public String subType;
    public String gameId;
    public int uid;
    public int appInstallType;
    public int waitInstall;
    public int downloadStatus;
    public int downloadProgress;
    public String adt;
    public String tm;
    public String proic;
    public String flag;
    public String url;
    public boolean forceUpdate;
    public long playTime;
    public int tag;
    public boolean safe;
    public boolean arm64;
    public boolean preToList;
    public boolean anima;
    public boolean longClickRemove;
    public int appType;
    public int cid;
    public int count;
    public long fileSize;
    public String iconPath1;
    public Bitmap appIcon1;
    public int advIconIndex;
    public boolean rename;

    public AppInfo(Context context, String packageName, String appName, Bitmap icon, String iconPath, String path,
                   String gameType, String type, String gameId, int uid) {
        this.appPackageName = packageName;
        this.appName = appName;
        this.appIcon = icon;
        this.iconPath = iconPath;
        this.appIconPath = iconPath;
        this.path = path;
        this.gameType = gameType;
        this.type = type;
        this.gameId = gameId;
        this.uid = uid;
        this.appInstallType = context == null ? -1 : AloneManager.getInstallType(context, packageName, uid);
    }

    public String getAppPackageName() { return appPackageName; }
    public int getUid() { return uid; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public Bitmap getAppIcon() { return appIcon; }
    public void setIcon(Bitmap icon) { this.appIcon = icon; }
    public String getAppIconPath() { return appIconPath; }
    public String getIconPath() { return iconPath; }
    public void setIconPath(String iconPath) { this.iconPath = iconPath; }
    public int getAppInstallType() { return appInstallType; }
    public void setAppInstallType(int type) { this.appInstallType = type; }
    public int getWaitInstall() { return waitInstall; }
    public String getGameType() { return gameType; }
    public String getGameId() { return gameId; }
    public int getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(int status) { this.downloadStatus = status; }
    public int getDownloadProgress() { return downloadProgress; }
    public void setDownloadProgress(int progress) { this.downloadProgress = progress; }
    public String getAdt() { return adt; }
    public String getTm() { return tm; }
    public String getProic() { return proic; }
    public String getFlag() { return flag; }
    public boolean getForceUpdate() { return forceUpdate; }
    public String getPath() { return path; }
    public long getPlayTime() { return playTime; }
    public String getUrl() { return url; }
    public String getType() { return type; }
    public String getSubType() { return subType; }
    public int getTag() { return tag; }
    public boolean getSafe() { return safe; }
    public boolean isArm64() { return arm64; }
    public boolean isPreToList() { return preToList; }
    public void setPreToList(boolean preToList) { this.preToList = preToList; }
    public boolean isAnima() { return anima; }
    public void setIsAnima(boolean anima) { this.anima = anima; }
    public boolean canLongClickRemove() { return longClickRemove; }
}
