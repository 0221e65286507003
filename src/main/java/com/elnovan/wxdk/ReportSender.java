package com.elnovan.wxdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.settings.HttpClient;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * The app's record of added apps (package and slot uid), the add/refresh broadcast names, and the
 * user and component ids sent with reports.
 */
public class ReportSender {
    /** Broadcast action is the package name plus this suffix; the extra "type" says what changed. */
    public static final String ACTION_SUFFIX = ".action.report_app";
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_VIP = 2;
    public static final int TYPE_BATCH_ADD = 3;
    public static final int TYPE_REFRESH = 4;
    public static final int TYPE_PRE_TO_LIST = 5;
    public static final int EXTRA_TYPE_VALUE = TYPE_PRE_TO_LIST;

    private static final String FILE = "report_sender";
    /** The record: its entries "pkg:uid" joined by commas, in grid order. */
    private static final String KEY_APPS = "app_list";
    private static final ReportSender INSTANCE = new ReportSender();
    private Context context;

    public static ReportSender getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The logged-in user's id, or "" before a login. */
    public String getUid() {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", "");
    }

    public String getCompVersion() {
        return context == null ? "" : String.valueOf(DualaidApkInfoUser.getCurrentUseCompVersion(context));
    }

    /** Fetches the customer-service config and keeps its fields in "customer_service_info". Blocks. */
    public void syncConfig() {
        final CountDownLatch latch = new CountDownLatch(1);
        HttpClient.getInstance().request(CommonData.CUSTOMER_CONSULT, "", new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        data = json;
                    }
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = data.get(key);
                        if (value instanceof Number && key.endsWith("_time")) {
                            SpM.put(context, "customer_service_info", key, ((Number) value).longValue());
                        } else {
                            SpM.put(context, "customer_service_info", key, String.valueOf(value));
                        }
                    }
                } catch (Exception ignored) {
                }
                latch.countDown();
            }

            @Override
            public void onFailed(String info) {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }
    }

    /** Apps in the record whose package is not installed on the device. */
    public List<AppDetails> getDownloadedList(boolean all) {
        return list(false, false);
    }

    /** Apps in the record whose package is installed on the device; with clones, one for each slot it was added for. */
    public List<AppDetails> getAppList(boolean all, boolean withClones) {
        return list(true, withClones);
    }

    private synchronized List<AppDetails> list(boolean installed, boolean withClones) {
        List<AppDetails> result = new ArrayList<>();
        if (context == null) {
            return result;
        }
        PackageManager pm = context.getPackageManager();
        Set<String> seen = new HashSet<>();
        for (String entry : entries()) {
            String pkg = entry.substring(0, entry.lastIndexOf(':'));
            ApplicationInfo info = null;
            try {
                info = pm.getApplicationInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if ((info != null) != installed || !seen.add(pkg) && !withClones) {
                continue;
            }
            AppDetails details = new AppDetails();
            details.packageName = pkg;
            details.uid = Integer.parseInt(entry.substring(entry.lastIndexOf(':') + 1));
            details.appName = prefs().getString("gname_" + entry, info != null ? String.valueOf(info.loadLabel(pm)) : pkg);
            details.iconDrawable = info != null ? info.loadIcon(pm) : null;
            result.add(details);
        }
        return result;
    }

    private List<String> entries() {
        String saved = prefs().getString(KEY_APPS, "");
        return saved.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(saved.split(",")));
    }

    private void save(List<String> entries) {
        prefs().edit().putString(KEY_APPS, TextUtils.join(",", entries)).apply();
    }

    private synchronized AppDetails add(String pkg, int uid) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return null;
        }
        List<String> apps = entries();
        if (!apps.contains(pkg + ":" + uid)) {
            apps.add(pkg + ":" + uid);
            save(apps);
        }
        for (AppDetails details : list(true, true)) {
            if (details.packageName.equals(pkg) && details.uid == uid) {
                return details;
            }
        }
        for (AppDetails details : list(false, true)) {
            if (details.packageName.equals(pkg) && details.uid == uid) {
                return details;
            }
        }
        return null;
    }

    /** Adds an app installed on the device to the record for slot uid. */
    public AppDetails addLocalPkg(String pkg, int uid) {
        return add(pkg, uid);
    }

    /** Adds an app to the record for slot uid; null when it could not be added. */
    public AppDetails importApp(String pkg, int uid) {
        return add(pkg, uid);
    }

    /** Takes the app of slot uid out of the record (it was deleted from the grid). */
    public synchronized void remove(String pkg, int uid) {
        if (context != null) {
            List<String> apps = entries();
            apps.remove(pkg + ":" + uid);
            save(apps);
        }
    }

    /** Moves the app of slot uid to the place the app toPkg of slot toUid holds in the record (a tile dragged there). */
    public synchronized void move(String pkg, int uid, String toPkg, int toUid) {
        if (context == null) {
            return;
        }
        List<String> apps = entries();
        int to = apps.indexOf(toPkg + ":" + toUid);
        if (to >= 0 && apps.remove(pkg + ":" + uid)) {
            apps.add(to, pkg + ":" + uid);
            save(apps);
        }
    }

    /** Keeps the custom name ("gname") and icon path ("ppath") of an added app. */
    public void updateGameInfo(String gameId, String pkg, Map<String, String> params, int uid) {
        if (context == null || params == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, String> e : params.entrySet()) {
            editor.putString(e.getKey() + "_" + pkg + ":" + uid, e.getValue());
        }
        editor.apply();
    }

    public void updateGameInfo(String gameId, String pkg, Map<String, String> params, int uid, boolean arm64) {
        updateGameInfo(gameId, pkg, params, uid);
    }

    /** Sends the record of added apps ("pkg:uid") with the user id to the app report (sent asynchronously). */
    public void startReport() {
        if (context == null) {
            return;
        }
        try {
            JSONObject body = new JSONObject().put("uid", getUid())
                    .put("apps", new JSONArray(entries()));
            HttpClient.getInstance().post(CommonData.BI_REPORT_URL_NEW, body.toString(), new HttpClient.Callback() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailed(String info) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    /** Records that the user allowed personal data for reports. */
    public void addBiData(Context context) {
        init(context);
        prefs().edit().putBoolean("bi_data", true).apply();
    }

    public void updateRecommendSwitch(int on) {
        if (context != null) {
            prefs().edit().putInt("recommend_switch", on).apply();
        }
    }
}
