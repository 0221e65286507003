package com.elnovan.wxdk.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elnovan.wxdk.AppInfo;
import com.elnovan.wxdk.AppDetails;
import com.elnovan.wxdk.ReportSender;

import java.util.ArrayList;
import java.util.List;

/** Finds the apps the add-app screen offers: hot ones (PackageHelper.DEFAULT_PKG_LIST) and all other launchable apps. */
public class SearchHelper {
    private static final List<AppInfo> hot = new ArrayList<>();
    private static final List<AppInfo> common = new ArrayList<>();
    private static SearchDoneListener listener;

    public interface SearchDoneListener {
        void onHotSearchDone();

        void onCommonSearchDone();
    }

    public static void setSearchListener(SearchDoneListener l) {
        listener = l;
    }

    public static void searchHotApps(Context context, boolean force) {
        List<AppInfo> found = new ArrayList<>();
        for (String pkg : PackageHelper.DEFAULT_PKG_LIST) {
            AppInfo app = toAppInfo(context, pkg);
            if (app != null) {
                found.add(app);
            }
        }
        synchronized (hot) {
            hot.clear();
            hot.addAll(found);
        }
        SearchDoneListener l = listener;
        if (l != null) {
            l.onHotSearchDone();
        }
    }

    public static void searchCommonApps(Context context) {
        List<AppInfo> found = new ArrayList<>();
        for (PackageInfo info : PackageHelper.getInstalledPackages()) {
            if (PackageHelper.isExcludedPackage(info.applicationInfo, false)
                    || info.packageName.equals(context.getPackageName())) {
                continue;
            }
            AppInfo app = toAppInfo(context, info.packageName);
            if (app != null) {
                found.add(app);
            }
        }
        synchronized (common) {
            common.clear();
            common.addAll(found);
        }
        SearchDoneListener l = listener;
        if (l != null) {
            l.onCommonSearchDone();
        }
    }

    public static List<AppInfo> hotApps() {
        synchronized (hot) {
            return new ArrayList<>(hot);
        }
    }

    public static List<AppInfo> commonApps() {
        synchronized (common) {
            return new ArrayList<>(common);
        }
    }

    /** Whether the package is already in the record of added apps. */
    public static boolean isAdded(Context context, String pkg) {
        ReportSender sender = ReportSender.getInstance();
        sender.init(context);
        List<AppDetails> all = sender.getAppList(false, true);
        all.addAll(sender.getDownloadedList(false));
        for (AppDetails d : all) {
            if (d.packageName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    private static AppInfo toAppInfo(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        if (pm.getLaunchIntentForPackage(pkg) == null) {
            return null;
        }
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            AppInfo app = new AppInfo();
            app.gameLib = pkg;
            app.packageName = pkg;
            app.appName = String.valueOf(ai.loadLabel(pm));
            // The sorted list and its letter index group apps by this letter (the cache entry's rule).
            app.sortLetters = new CachedAppInfo(pkg, app.appName, 0, null, null, ai.flags).getSortLetters();
            return app;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
