/*
 * Handles a successful update check by comparing the server's version code with the installed one
 * and, when the server's is newer, getting the APK to the user. A file already on disk whose MD5
 * matches is offered for install at once. Otherwise the file is downloaded via the handler over
 * Wi-Fi, or, on other connected networks, a notification opens WebViewActivity instead. Installing
 * first checks that the archive carries the same signatures as the running app, then posts a
 * notification whose intent opens the package installer and reports a show event on a separate
 * thread.
 */
package com.elnovan.wxdk.ad.banner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.spush.NotificationConstants;
import com.android.spush.NotificationHelper;
import com.android.spush.StatisticsReporter;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.elnovan.wxdk.GameUtil;
import com.elnovan.wxdk.settings.ApkDownloadTask;
import com.elnovan.wxdk.settings.UpdateInfo2;
import com.elnovan.wxdk.settings.WebViewActivity;
import com.elnovan.wxdk.check.update.UpdateCheckCallback;

import java.io.File;
import java.util.Arrays;

class ApkUpdateCallback extends UpdateCheckCallback {
    public ApkUpdateCallback(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onSuccess(UpdateInfo2 updateInfo, final UpdateInfo2.VersionInfo versionInfo) {
        // The index is held final so the download listener and installApk can carry it into the
        // notification intent and the show report.
        final int index = updateInfo.getIndex();
        // A non-numeric version code makes parseInt throw before any later step runs.
        int versionLast = Integer.parseInt(versionInfo.getVersionCode());
        int sysVersion = DualaidApkInfoUser.getApkVersion(context);
        // Equal versions count as up to date, so only a strictly higher server version leads on;
        // e.g. installed 120 and server 120 stops here, while server 121 continues.
        if (sysVersion >= versionLast) {
            Log.d("UpdateCallBack", "now is the lastest verison");
        } else {
            String pkgDir;
            // Prefers the public Downloads directory when external storage is mounted, else falls
            // back to the app's private data directory.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                pkgDir = Environment.getExternalStorageDirectory().getPath() + "/"
                        + Environment.DIRECTORY_DOWNLOADS + "/";
            } else {
                pkgDir = context.getApplicationInfo().dataDir + "/";
            }
            Log.d("UpdateCallBack", "pkgDir = " + pkgDir);
            // The file is named after the lower-cased expected MD5, so an earlier finished
            // download of the same version is found again at the same path.
            final File apkFile = new File(pkgDir + versionInfo.getMd5().toLowerCase() + ".apk");

            // An existing file is reused only when its hash matches; a file with a different hash
            // falls through to a new download.
            if (apkFile.exists()) {
                String fileMd5 = GameUtil.getInstance().getFileMd5(apkFile.getAbsolutePath());
                Log.d("UpdateCallBack", "fileMd5 = " + fileMd5);
                // Both hashes are lower-cased so the comparison ignores letter case.
                if (TextUtils.equals(fileMd5.toLowerCase(), versionInfo.getMd5().toLowerCase())) {
                    installApk(versionInfo, index, apkFile);
                    return;
                }
            }
            try {
                NetworkInfo info = ((ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    // Only Wi-Fi starts an automatic download; any other connected network gets a
                    // notification instead, and with no connection nothing happens.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        Log.d("UpdateCallBack", "去下载");
                        // The download task is started from the handler's thread, and installApk
                        // runs from its listener once the task reports completion.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                new ApkDownloadTask(versionInfo.getDownloadUrl(), apkFile.getAbsolutePath(),
                                        versionInfo.getMd5().toLowerCase(), new ApkDownloadTask.DownloadListener() {
                                    @Override
                                    public void onComplete() {
                                        installApk(versionInfo, index, apkFile);
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        Log.d("UpdateCallBack", "下载失败" + error);
                                    }
                                }).start();
                            }
                        });
                    } else {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(context.getPackageName(), WebViewActivity.class.getName()));
                        // With no check-version URL configured, the notification is skipped and no
                        // show event is reported either.
                        if (!TextUtils.isEmpty(CommonData.CHECK_VERSION_URL)) {
                            intent.putExtra("click_url", CommonData.CHECK_VERSION_URL);
                            intent.putExtra("check_version", true);
                            intent.putExtra("from", "new_version");
                            NotificationHelper.showNotification(context,
                                    NotificationConstants.VERSION_UPDATE,
                                    versionInfo.getNotifyInfo().getTitle(),
                                    versionInfo.getNotifyInfo().getContent(),
                                    intent,
                                    versionInfo.getNotifyId(),
                                    false);
                            StatisticsReporter.getInstance(context).report(
                                    NotificationConstants.VERSION_UPDATE, index, "show", 1);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from the network lookup, the download start or the notification is
                // only printed and does not reach the caller.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed(String failedInfo) {
        Log.d("UpdateCallBack", "failedInfo = " + failedInfo);
    }

    /**
     * Returns true only when the archive parses, has at least one signature, and its signature
     * array equals the installed app's in order and content; any exception counts as a mismatch.
     */
    private boolean isSignedLikeSelf(File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo self = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, self.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    private void installApk(UpdateInfo2.VersionInfo versionInfo, int index, File apkFile) {
        // A differently signed or unreadable file is never offered; the method returns before any
        // notification or report.
        if (!isSignedLikeSelf(apkFile)) {
            Log.d("UpdateCallBack", "apk signature mismatch");
            return;
        }
        Intent intentApp = new Intent(Intent.ACTION_VIEW);
        // From API 24 the file is exposed through a content URI from GameUtil.getFileUri with read
        // permission granted, because plain file URIs cannot be shared there; older versions use
        // Uri.fromFile.
        if (Build.VERSION.SDK_INT >= 24) {
            // 由于没有在Activity环境下启动Activity,设置下面的标签
            intentApp.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // addFlags keeps the read-permission flag set just above, and NEW_TASK is needed since
            // the intent is not launched from an Activity.
            intentApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = GameUtil.getFileUri(context, apkFile);
            intentApp.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentApp.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
        }
        // The extras tag the intent with the notification type and the update index.
        intentApp.putExtra("notification", NotificationConstants.VERSION_UPDATE);
        Log.d("UpdateCallBack", "index_ = " + index);
        intentApp.putExtra("index", index);

        NotificationHelper.showNotification(
                context,
                NotificationConstants.VERSION_UPDATE,
                versionInfo.getNotifyInfo().getTitle(),
                versionInfo.getNotifyInfo().getContent(),
                intentApp,
                versionInfo.getNotifyId(),
                false);

        // The show report runs off the calling thread, after the notification has been posted.
        new Thread(new Runnable() {

            @Override
            public void run() {
                StatisticsReporter.getInstance(context).report(
                        NotificationConstants.VERSION_UPDATE, index, "show", 1);
            }
        }).start();
    }
}
