package com.elnovan.wxdk.process;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.downloadmodule.Downloader;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.elnovan.wxdk.util.LogUtil;

import java.io.File;
import java.util.Locale;

/**
 * Download listener for the VM jar. Paired calls to access$7600 (true on start, false on success
 * or failure) bracket the download.
 */
class VL$3 implements Downloader.DownloadListener {

    /**
     * updateOnly is stored as keepExisting. When set, a successful swap takes the access$8600 path
     * instead of loading through access$5800.
     */
    VL$3(
            String md5,
            File targetFile,
            Context context,
            int serverUpdateCompNoticeV,
            boolean updateOnly,
            boolean loadImmediately) {
        this.expectedMd5 = md5;
        this.targetFile = targetFile;
        this.context = context;
        this.serverCompVersion = serverUpdateCompNoticeV;
        this.keepExisting = updateOnly;
        this.loadImmediately = loadImmediately;
    }

    final boolean loadImmediately;
    final boolean keepExisting;
    final Context context;
    final int serverCompVersion;

    final String expectedMd5;
    final File targetFile;

    @Override
    public void onStart() {
        LogUtil.d(VL.access$8200(), "downloadNewVmJar onStart: ");
        VL.access$7600(true);
    }

    @Override
    public void onSuccess(String fileStr) {
        LogUtil.d(VL.access$8200(), "downloadNewVmJar onSuccess: " + fileStr);
        File file = new File(fileStr);
        LogUtil.d(VL.access$8200(), "onSuccess: exists = " + file.exists());
        String realMd5 = VL.access$7700(file);
        LogUtil.d(VL.access$8200(), "onSuccess: md5 = " + realMd5 + ", " + expectedMd5);
        // The MD5 check ignores case. expectedMd5 must not be null, or toLowerCase throws. A
        // mismatch or an empty hash deletes the file, so it falls through to the else branch
        // below.
        if (TextUtils.isEmpty(realMd5)
                || !TextUtils.equals(realMd5.toLowerCase(Locale.ROOT), expectedMd5.toLowerCase(Locale.ROOT))) {
            Log.e(VL.access$8200(), "onSuccess: md5 bad");
            file.delete();
        }

        if (file.exists()) {
            // The server comp version is recorded only after the rename succeeds. If the rename
            // fails, nothing is loaded and only the flag is reset.
            boolean renameResult = file.renameTo(targetFile);
            if (renameResult) {
                DualaidApkInfoUser.setSeverCompVersion(context, serverCompVersion);
                boolean vmJarHasExists = VL.access$8500(context);
                LogUtil.d(VL.access$8200(), "onSuccess: vmJarHasExists = " + vmJarHasExists + ", " + VL.access$8400());
                if (vmJarHasExists) {
                    if (VL.access$8400() || keepExisting) {
                        VL.access$8600(context);
                    } else {
                        VL.access$5800(loadImmediately, context);
                    }
                }
            }
        } else {
            // A missing or rejected download still moves the load along with whatever is already
            // present.
            VL.access$5800(loadImmediately, context);
        }
        VL.access$7600(false);
    }

    @Override
    public void onProgress(int progress) {
        LogUtil.d(VL.access$8200(), "downloadNewVmJar onProgress: " + progress);
    }

    @Override
    public void onFailed(String e) {
        Log.e(VL.access$8200(), "downloadNewVmJar onFailed: " + e);
        // The flag is cleared before the fallback load, matching the success path.
        VL.access$7600(false);
        VL.access$5800(loadImmediately, context);
    }
}
