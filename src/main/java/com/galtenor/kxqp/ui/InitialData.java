package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.elnovan.wxdk.AppDetails;
import com.elnovan.wxdk.ReportSender;
import com.elnovan.wxdk.settings.AppInfo;
import com.galtenor.kxqp.util.DynamicJarLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Local data of the app: the apps added per space (uid), in their grid order, as the grid's tiles
 * (read from the app's one record of added apps, ReportSender), and the plugin jars kept in the
 * "jars" dir. A downloaded update of a jar waits as "<name>.jar.new".
 */
public class InitialData {
    private static InitialData instance;
    private final Context context;

    private InitialData(Context context) {
        this.context = context;
    }

    public static synchronized InitialData getInstance(Context context) {
        if (instance == null) {
            instance = new InitialData(context.getApplicationContext());
        }
        return instance;
    }

    /** The apps of space uid (-1: every space) in grid order; type -1 means any type. */
    public ArrayList<AppInfo> getAppList(int type, int uid) {
        return query(type, uid, null);
    }

    public AppInfo findAppInfo(int type, int uid, String pkg) {
        ArrayList<AppInfo> list = query(type, uid, pkg);
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<AppInfo> query(int type, int uid, String pkg) {
        ReportSender sender = ReportSender.getInstance();
        sender.init(context);
        List<AppDetails> all = sender.getAppList(false, true);
        all.addAll(sender.getDownloadedList(false));
        ArrayList<AppInfo> list = new ArrayList<>();
        for (AppDetails d : all) {
            Bitmap icon = d.iconDrawable instanceof BitmapDrawable ? ((BitmapDrawable) d.iconDrawable).getBitmap() : null;
            AppInfo info = new AppInfo(context, d.packageName, d.appName, icon, "", null, "0", "5", d.packageName, d.uid);
            if ((uid == -1 || d.uid == uid) && (type == -1 || String.valueOf(type).equals(info.getType()))
                    && (pkg == null || pkg.equals(d.packageName))) {
                list.add(info);
            }
        }
        return list;
    }

    /** Moves the app at position from to position to in space uid; those between shift by one. The grids refresh. */
    public void updatePosition(int from, int to, int uid) {
        ArrayList<AppInfo> list = getAppList(-1, uid);
        AppInfo moved = list.get(from);
        ReportSender.getInstance().move(moved.getAppPackageName(), uid, list.get(to).getAppPackageName(), uid);
        context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh.app"));
    }

    private static File jarFile(Context context, String jarName) {
        return new File(context.getDir("jars", Context.MODE_PRIVATE), jarName + ".jar");
    }

    /** Adds the plugin jar to the class loader, so className can be loaded. */
    public void loadDynamicJar(String jarName, String className) {
        loadDynamicJar(jarName, className, null);
    }

    /** As above, then runs onLoaded when given. */
    public void loadDynamicJar(String jarName, String className, Runnable onLoaded) {
        File file = jarFile(context, jarName);
        DynamicJarLoader.loadDynamicJar(context, file.getName(), file.getPath());
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    /** Whether a downloaded update of the jar waits to replace it. */
    public static boolean needReloadJar(Context context, String jarName) {
        return new File(jarFile(context, jarName).getPath() + ".new").exists();
    }

    /** Puts the waiting update in place of the jar and loads it. */
    public void reloadDynamicJar(Context context, String jarName, String className, Runnable onLoaded) {
        File file = jarFile(context, jarName);
        if (new File(file.getPath() + ".new").renameTo(file)) {
            loadDynamicJar(jarName, className, onLoaded);
        }
    }
}
