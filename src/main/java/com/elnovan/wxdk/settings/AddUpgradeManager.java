package com.elnovan.wxdk.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elnovan.wxdk.AppInfo;
import com.elnovan.wxdk.R;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Upgrade of this app: asks the version server for an {@link UpdateInfo} (sending the packages
 * being added), offers it in a dialog and downloads and installs the new APK.
 */
public class AddUpgradeManager {
    private static final String TAG = "AddUpgradeManager";

    /** Dialog buttons (launch screen) and upgrade progress (add screen); each caller uses its pair. */
    public interface UpgradeListener {
        default void onClickRight() {
        }

        default void onClickLeft() {
        }

        default void onUpgradeStart() {
        }

        default void onUpgradeDone() {
        }
    }

    private static AddUpgradeManager instance;
    private final Context context;
    private int from;
    private UpdateInfo updateInfo;
    private UpgradeListener listener;
    private boolean inLauncher;
    private List<String> packages;

    private AddUpgradeManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static AddUpgradeManager getInstance(Context context) {
        return getInstance(context, 0);
    }

    /** {@code from} names the screen that queries (3 = add screen); it is sent with the query. */
    public static synchronized AddUpgradeManager getInstance(Context context, int from) {
        if (instance == null) {
            instance = new AddUpgradeManager(context);
        }
        if (from != 0) {
            instance.from = from;
        }
        return instance;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo info) {
        updateInfo = info;
    }

    public void setUpgradeListener(UpgradeListener listener) {
        this.listener = listener;
    }

    public void setInLauncher(boolean inLauncher) {
        this.inLauncher = inLauncher;
    }

    public int getLocalVersionCode() {
        PackageInfo info = localPackage();
        return info == null ? 0 : info.versionCode;
    }

    private PackageInfo localPackage() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean checkHasNewVersion(String versionCode) {
        try {
            return Integer.parseInt(versionCode.trim()) > getLocalVersionCode();
        } catch (Exception e) {
            return false;
        }
    }

    /** Packages the next query asks about; null asks about none in particular. */
    public void refreshPackages(List<String> list) {
        packages = list == null ? null : new ArrayList<>(list);
    }

    public void addPackages(ArrayList<String> list) {
        if (packages == null) {
            packages = new ArrayList<>();
        }
        packages.addAll(list);
    }

    /** The given packages (else those of the next query) as a JSON array string; "" when none. */
    public String getMultiPkgList(List<String> pkgNames) {
        List<String> list = pkgNames != null ? pkgNames : packages;
        return list == null || list.isEmpty() ? "" : new JSONArray(list).toString();
    }

    /**
     * Asks the version server (blocking; call off the main thread). Without {@code force} a held
     * answer is reused. True when a newer version than the installed one is offered.
     */
    public boolean queryUpgrade(Context ctx, boolean force) {
        if (force || updateInfo == null) {
            try {
                JSONObject body = new JSONObject();
                body.put("pkg", context.getPackageName());
                body.put("vc", getLocalVersionCode());
                body.put("from", from);
                String multi = getMultiPkgList(null);
                if (!TextUtils.isEmpty(multi)) {
                    body.put("multiPkgList", new JSONArray(multi));
                }
                Request request = new Request.Builder().url(CommonData.CHECKVERSIONURL)
                        .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    UpdateInfo info = new Gson().fromJson(response.body().string(), UpdateInfo.class);
                    updateInfo = info != null && info.isValid() ? info : null;
                }
            } catch (Exception e) {
                Log.e(TAG, "queryUpgrade: " + e);
            }
        }
        return updateInfo != null && checkHasNewVersion(updateInfo.getVersionCode());
    }

    /** Whether the upgrade concerns this app: no package rules, or a rule for its package and version. */
    public boolean shouldUpgrade(UpdateInfo info, AppInfo app) {
        if (info == null) {
            return false;
        }
        List<UpdateInfo.PkgConfig> configs = info.getPkgConfigs();
        if (configs == null || configs.isEmpty()) {
            return true;
        }
        int vc = getLocalVersionCode();
        for (UpdateInfo.PkgConfig config : configs) {
            if (app != null && TextUtils.equals(config.getName(), app.getPkgName())) {
                UpdateInfo.TargetRule rule = config.getConfig();
                return rule == null || ((rule.getFromVersion() == 0 || vc >= rule.getFromVersion())
                        && (rule.getToVersion() == 0 || vc <= rule.getToVersion()));
            }
        }
        return false;
    }

    /** Whether this app may start the system installer. */
    public boolean isUpgradeSupported(Context ctx) {
        return Build.VERSION.SDK_INT < 26 || ctx.getPackageManager().canRequestPackageInstalls();
    }

    public boolean isVersionInstalled(Context ctx, String versionName) {
        PackageInfo info = localPackage();
        return info != null && versionName != null && versionName.equals(info.versionName);
    }

    /** Offers the upgrade the version service found (its extras are those of {@link UpdateInfo}). */
    public void showUpgrade(Context ctx, Bundle extras) {
        UpdateInfo info = new UpdateInfo();
        info.setPkg(extras.getString("pkg"));
        info.setVersionCode(extras.getString("versionCode"));
        info.setVersionName(extras.getString("versionName"));
        info.setUrl(extras.getString("url"));
        info.setMd5(extras.getString("md5"));
        info.setShowDialog(extras.getString("showDialog"));
        info.setContent(extras.getString("content"));
        updateInfo = info;
        boolean forced = TextUtils.equals(info.getShowDialog(), "3");
        String message = TextUtils.isEmpty(info.getContent()) ? ctx.getString(R.string.upgrade_found, info.getVersionName()) : info.getContent();
        Dialog dialog = CommonDialog.createDialog(ctx, message, forced, ctx.getString(R.string.upgrade_later),
                ctx.getString(R.string.upgrade_now), new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog d) {
                        d.dismiss();
                        prefs().edit().putBoolean("not_remind_" + info.getVersionCode(), true).apply();
                        if (listener != null) {
                            listener.onClickLeft();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog d) {
                        d.dismiss();
                        startUpgrade(ctx, true);
                        if (listener != null) {
                            listener.onClickRight();
                        }
                    }
                });
        if (dialog != null) {
            // On the launch screen the dialog is the screen's only way on, so it is not cancelable.
            dialog.setCancelable(!inLauncher && !forced);
            dialog.show();
        }
    }

    /** Whether the user put off the upgrade to this version. */
    public boolean isNotRemind(String versionCode) {
        return prefs().getBoolean("not_remind_" + versionCode, false);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("process_check_version", Context.MODE_MULTI_PROCESS);
    }

    /** The offer as the extras of {@link #showUpgrade}. */
    public static Bundle toExtras(UpdateInfo info) {
        Bundle extras = new Bundle();
        extras.putString("pkg", info.getPkg());
        extras.putString("versionCode", info.getVersionCode());
        extras.putString("versionName", info.getVersionName());
        extras.putString("url", info.getUrl());
        extras.putString("md5", info.getMd5());
        extras.putString("showDialog", info.getShowDialog());
        extras.putString("content", info.getContent());
        return extras;
    }

    /** Downloads the offered APK (checking its MD5) and, with {@code install}, opens the installer. */
    public void startUpgrade(Context ctx, boolean install) {
        UpdateInfo info = updateInfo;
        UpgradeListener l = listener;
        if (info == null) {
            return;
        }
        if (l != null) {
            l.onUpgradeStart();
        }
        ThreadUtil.runInBackground(() -> {
            File apk = new File(context.getCacheDir(), "upgrade_" + info.getVersionCode() + ".apk");
            boolean ok = false;
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(info.getUrl()).build()).execute();
                 InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(apk)) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    md.update(buf, 0, n);
                }
                ok = String.format("%032x", new BigInteger(1, md.digest())).equalsIgnoreCase(info.getMd5());
            } catch (Exception e) {
                Log.e(TAG, "startUpgrade: " + e);
            }
            boolean downloaded = ok;
            ThreadUtil.runOnMain(() -> {
                if (downloaded && install) {
                    ApkInstaller.install(context, apk);
                }
                if (l != null) {
                    l.onUpgradeDone();
                }
            });
        });
    }
}
