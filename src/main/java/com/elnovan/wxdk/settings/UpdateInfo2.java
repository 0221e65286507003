package com.elnovan.wxdk.settings;

/** The server's answer to an app update check: the newest version and its notification. */
public class UpdateInfo2 {
    private int index;

    public int getIndex() {
        return index;
    }

    public static class VersionInfo {
        private String versionCode;
        private String md5;
        private String downloadUrl;
        private int notifyId;
        private NotifyInfo notifyInfo;

        public String getVersionCode() {
            return versionCode;
        }

        public String getMd5() {
            return md5;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public int getNotifyId() {
            return notifyId;
        }

        public NotifyInfo getNotifyInfo() {
            return notifyInfo;
        }
    }

    public static class NotifyInfo {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
