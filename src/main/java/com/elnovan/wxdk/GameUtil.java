package com.elnovan.wxdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.collection.LruCache;
import androidx.core.content.FileProvider;

import com.android.app.content.avds.cache.AdShowPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * App and icon helpers for the home grid and the add-app screens, plus the login and VIP entry
 * intents.
 */
public class GameUtil extends GUB {

    private static final GameUtil INSTANCE = new GameUtil();
    private static final String MEMBER = "com.elnovan.wxdk.ad.banner.MemberActivity";
    private static final LruCache<String, Bitmap> iconCache = new LruCache<>(64);
    private static boolean ptLoaded;
    private static boolean foreground;
    private static boolean needRefreshRecommend;
    private final Set<String> added = new HashSet<>();
    private Context context;

    public static GameUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context != null && this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    public void prepare(Context context) {
        init(context);
    }

    /** Hex MD5 of the file, or "" when it cannot be read. */
    public String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Remembers an added package; the recommend list is then refreshed once. */
    public void markAdded(String pkg) {
        added.add(pkg);
        needRefreshRecommend = true;
    }

    public void addShortcut(Context context, com.elnovan.wxdk.settings.AppInfo info) {
        Intent launch = new Intent(context, com.android.app.alone.StubActivity.class);
        android.content.pm.ShortcutManager sm = context.getSystemService(android.content.pm.ShortcutManager.class);
        if (sm == null || !sm.isRequestPinShortcutSupported()) {
            return;
        }
        launch.putExtra("pkg", info.getAppPackageName()).putExtra("uid", info.getUid());
        Bitmap icon = info.getAppIcon();
        android.content.pm.ShortcutInfo.Builder b = new android.content.pm.ShortcutInfo.Builder(context,
                info.getAppPackageName() + "_" + info.getUid())
                .setShortLabel(info.getAppName()).setIntent(launch.setAction(Intent.ACTION_VIEW));
        if (icon != null) {
            b.setIcon(android.graphics.drawable.Icon.createWithBitmap(icon));
        }
        sm.requestPinShortcut(b.build(), null);
    }

    public static boolean needRefreshRecommend() {
        boolean need = needRefreshRecommend;
        needRefreshRecommend = false;
        return need;
    }

    public static boolean isPtLoaded() {
        return ptLoaded;
    }

    public static void setForeground(boolean isForeground) {
        foreground = isForeground;
    }

    public static boolean isSplashAdEnabled() {
        return AdShowPolicy.isAdAllowed();
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPkgPresent(Context context, String pkg) {
        return isAppInstalled(context, pkg);
    }

    /** Drops the apps that are not installed on this device. */
    public static void filterGames(Context context, List<AppInfo> apps) {
        for (Iterator<AppInfo> it = apps.iterator(); it.hasNext(); ) {
            AppInfo app = it.next();
            if (app == null || !isAppInstalled(context, app.getPkgName())) {
                it.remove();
            }
        }
    }

    /** Installed version code, or -1 when the package is not installed. */
    public static int getVersionCode(Context context, String pkg) {
        try {
            return (int) context.getPackageManager().getPackageInfo(pkg, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** Version code of an apk file, or -1 when it cannot be parsed. */
    public static int getApkVersionCode(Context context, String path) {
        PackageInfo info = path == null ? null : context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? -1 : (int) info.getLongVersionCode();
    }

    public static String getDownloadApkPath(Context context, String pkg) {
        return new File(context.getFilesDir(), "download" + File.separator + pkg + ".apk").getAbsolutePath();
    }

    /** Whether the APK runs as 64-bit: it has 64-bit native libraries, or none on a 64-bit device. */
    public static boolean is64Bit(String apkPath) {
        boolean hasLibs = false;
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(apkPath)) {
            java.util.Enumeration<? extends java.util.zip.ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("lib/arm64-v8a/") || name.startsWith("lib/x86_64/")) {
                    return true;
                }
                hasLibs |= name.startsWith("lib/");
            }
        } catch (Exception e) {
            return false;
        }
        return !hasLibs && android.os.Process.is64Bit();
    }

    public static String getNativeLibraryDir(PackageInfo packageInfo) {
        return packageInfo == null || packageInfo.applicationInfo == null ? "" : packageInfo.applicationInfo.nativeLibraryDir;
    }

    public static String loadLabel(ApplicationInfo info, PackageManager pm) {
        return String.valueOf(info.loadLabel(pm));
    }

    public static String getAppLabel(ApplicationInfo info, PackageManager pm) {
        return loadLabel(info, pm);
    }

    public static Drawable loadIcon(ApplicationInfo info, PackageManager pm) {
        return info.loadIcon(pm);
    }

    public static Drawable getAppIconDrawable(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Bitmap getApkIcon(Context context, String pkg) {
        Drawable d = getAppIconDrawable(context, pkg);
        return d == null ? null : toBitmap(d);
    }

    /** The process name's package part ("pkg:remote" gives "pkg"). */
    public static String parseProcessName(String processName) {
        if (processName == null) {
            return null;
        }
        int i = processName.indexOf(':');
        return i < 0 ? processName : processName.substring(0, i);
    }

    public static LruCache getIconCache() {
        return iconCache;
    }

    private static Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            return ((BitmapDrawable) d).getBitmap();
        }
        int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        d.setBounds(0, 0, w, h);
        d.draw(c);
        return bm;
    }

    /** The icon as a bitmap, cached under package and uid. */
    public static Bitmap decorateIcon(BitmapDrawable drawable, String pkg, int uid) {
        String key = pkg + "_" + uid;
        Bitmap bm = iconCache.get(key);
        if (bm == null && drawable != null) {
            bm = toBitmap(drawable);
            iconCache.put(key, bm);
        }
        return bm;
    }

    public static Bitmap createIcon(Context context, BitmapDrawable drawable, String pkg, int uid) {
        return decorateIcon(drawable, pkg, uid);
    }

    /** The icon with rounded corners (a fifth of its width). */
    public static Bitmap getRoundIcon(Context context, BitmapDrawable drawable, String pkg, int uid) {
        Bitmap src = toBitmap(drawable);
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setShader(new android.graphics.BitmapShader(src, android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP));
        float r = src.getWidth() / 5f;
        new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), r, r, p);
        return out;
    }

    /** Draws the number of copies in a red dot at the top right, when there is more than one. */
    public static Bitmap drawCount(Bitmap bitmap, int count, Context context) {
        if (bitmap == null || count <= 1) {
            return bitmap;
        }
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(out);
        float r = out.getWidth() / 6f;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.RED);
        c.drawCircle(out.getWidth() - r, r, r, p);
        p.setColor(Color.WHITE);
        p.setTextSize(r * 1.2f);
        p.setTextAlign(Paint.Align.CENTER);
        c.drawText(String.valueOf(count), out.getWidth() - r, r * 1.4f, p);
        return out;
    }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Uri getFileUri(Context context, File file) {
        return getUriForFile(context, file);
    }

    public static Intent getGameCenterIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static Intent getAdToPayIntent(Activity activity) {
        return new Intent().setClassName(activity, MEMBER);
    }

    public static void startPayActivity(Context context) {
        context.startActivity(new Intent().setClassName(context, MEMBER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openVip(Activity activity) {
        activity.startActivity(getAdToPayIntent(activity));
    }

    public static void handleBannerClose(Context context) {
        startPayActivity(context);
    }

    public static void startLogin(Context context, Map<String, Object> extras) {
        Intent intent = new Intent().setClassName(context, "com.elnovan.wxdk.settings.LoginActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            for (Map.Entry<String, Object> e : extras.entrySet()) {
                if (e.getValue() instanceof Serializable) {
                    intent.putExtra(e.getKey(), (Serializable) e.getValue());
                }
            }
        }
        context.startActivity(intent);
    }

    /** Restarts the app's package install for a broken copy; false when the apk is missing. */
    public static boolean reinstallApp(Context context, com.elnovan.wxdk.settings.AppInfo appInfo) {
        File apk = new File(getDownloadApkPath(context, appInfo.getAppPackageName()));
        if (!apk.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(getUriForFile(context, apk),
                "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** Apps kept in their own independent copy: those not installed on the device. */
    public static boolean shouldAlone(Context context, String pkg) {
        return !isAppInstalled(context, pkg);
    }

    /** Obfuscated call made before a verification code is checked; it does nothing here. */
    public static void a() {
    }
}
