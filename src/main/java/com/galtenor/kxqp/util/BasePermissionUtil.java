/*
 * Decides whether the app may read the list of installed apps, and asks for that access when
 * needed. The checks combine the SDK level, a secure setting that makes the GET_INSTALLED_APPS
 * permission a runtime one, whether getPermissionInfo2 finds that permission declared as dangerous
 * by a system app, a stored user consent flag, and a probe for other visible packages.
 * PermissionInfo and ApplicationInfo lookups are kept in two static maps shared by all callers.
 * requestAppInstallPermission stores its callback in a static field, then either calls onGranted
 * at once or starts a system permission request.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.galtenor.kxqp.info.AppInfoUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.settings.PackageHelper;
import com.elnovan.wxdk.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 基本权限工具类
 */
public class BasePermissionUtil {
    /**
     * Keyed by permission name. Only non-null lookups are stored, so an undeclared permission is
     * queried again on every call. The raw info is stored before getPermissionInfo2 filters it, so
     * that filter runs again on each cache hit.
     */
    private static Map<String, PermissionInfo> permissionInfoCache = new HashMap<>();
    /**
     * Holds the ApplicationInfo of the package that declares a permission, keyed by package name.
     * Failed lookups are not stored, so they are retried on the next call.
     */
    private static Map<String, ApplicationInfo> applicationInfoCache= new HashMap<>();
    public static int enabledFlag = 1;
    /**
     * Set by every requestAppInstallPermission call, even when onGranted is called right away, so
     * it always holds the most recent caller's callback.
     */
    public static PermissionCallback permissionCallback;

    /**
     * True only on API 23 and up, and only when the secure setting is positive or
     * getPermissionInfo2 returns a permission. Example: API 30, setting 0, permission not declared
     * gives false, so checkHasAppInstallPermission falls back to the stored consent flag.
     */
    public static boolean isAppInstallPermissionRuntime(Context context) {
        boolean runtimePermissionEnable = isRuntimePermissionEnable(context);
        // 新权限显示应用安装列表权限是运行时权限
        boolean appInstallPermissionIsRuntime = Build.VERSION.SDK_INT >= 23
                && (runtimePermissionEnable || getPermissionInfo2(context, "com.android.permission.GET_INSTALLED_APPS") != null);
        Log.d("BasePermissionUtil", "appInstallPermissionIsRunntime: "
                + appInstallPermissionIsRuntime);
        return appInstallPermissionIsRuntime;
    }

    /**
     * 是否有显示应用安装列表权限
     * @param context
     * @return
     */
    public static boolean hasAppInstallPermission(Context context) {
        // Passes isNew as true. checkHasAppInstallPermission only logs that flag, so the result
        // would be the same with false.
        return checkHasAppInstallPermission(context, true);
    }

    /**
     * Builds the answer in layers, each later layer overriding the earlier ones. It starts at
     * true. If the permission is not a runtime one, it takes the stored consent. On new-permission
     * phones at API 23 and up, it takes the result of the package probe instead. Last, at API 23
     * and up, it forces false when the runtime permission applies but is not granted. An exception
     * in that last layer is logged, and the value from the earlier layers is kept.
     */
    public static boolean checkHasAppInstallPermission(Context context, boolean isNew) {
        Log.d("BasePermissionUtil", "checkHasAppInstallPermission: " + isNew);

        // Starting at true means any device where no later branch applies reports access as
        // granted.
        boolean hasPermission = true;
        boolean appInstallPermissionSupported = isAppInstallPermissionSupported(context);
        boolean isRuntimePermission = isAppInstallPermissionRuntime(context);
        // isAppInstallPermissionSupported returns true, so only the runtime check decides whether
        // the consent flag is used.
        if (!isRuntimePermission && appInstallPermissionSupported) {
            // This reads a value the app stored itself, not a system permission state.
            Boolean agree = isInstallPermissionAgreed(context);
            Log.d("BasePermissionUtil", "checkHasAppInstallPermission: agree = " + agree);
            hasPermission = agree;
        }

        // 新权限机型根据是否能获取到其他应用来判断
        boolean isNewPermissionPhone = AppInfoUtil.isNewPermissionPhone();
        // Replaces the consent result: if any other non-excluded package can be seen, the list
        // counts as readable.
        if (isNewPermissionPhone && Build.VERSION.SDK_INT >= 23) {
            hasPermission = hasOtherPackageInstalled(context);

        }

        try {
            // Vivo手机是新权限
            boolean vivoPhone = AppInfoUtil.isVivoPhone();
            LogUtil.debug("BasePermissionUtil", "checkHasAppInstallPermission: vivoPhone = "
                    + vivoPhone +  "hasPermission = " + hasPermission);
            // For phones matched by isVivoPhone, only the secure setting decides whether the
            // runtime grant is required. A permission declared as dangerous does not trigger the
            // check on its own here.
            if (vivoPhone) {
                boolean runtimePermissionEnable = isRuntimePermissionEnable(context);
                if (runtimePermissionEnable && Build.VERSION.SDK_INT >= 23 && !isInstallPermissionGranted(context)) {
                    hasPermission = false;
                }
            } else {
                boolean runtimePermissionEnable = isRuntimePermissionEnable(context);
                // On other phones at API 23 and up, the runtime grant is required when the secure
                // setting is on. When it is off, the grant is required only if getPermissionInfo2
                // returned the permission.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (runtimePermissionEnable) {
                        if (!isInstallPermissionGranted(context)) {
                            hasPermission = false;
                        }
                    } else {
                        PermissionInfo pi = getPermissionInfo2(context, "com.android.permission.GET_INSTALLED_APPS");
                        if (pi != null) {
                            ApplicationInfo ai = getPermissionAppInfo(context, pi);
                            Log.d("BasePermissionUtil", "checkHasAppInstallPermission: pi = " + pi + ", ai = " + ai
                                    + (pi != null ? ", packageName = " + pi.packageName : ""));
                            // Applies the same dangerous-and-system-owner test as
                            // getPermissionInfo2 before checking the app's own grant.
                            if (pi != null && (pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
                                    && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                    String permission = "com.android.permission.GET_INSTALLED_APPS";
                                    if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                                        hasPermission = false;
                                    }
                            }
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Any exception in this block skips the runtime check and leaves hasPermission as the
            // earlier steps set it.
            Log.e("BasePermissionUtil", "checkHasAppInstallPermission: has exception = " + e.getMessage());
        } catch (Exception e) {
            Log.e("BasePermissionUtil", "checkHasAppInstallPermission: has exception = " + e.getMessage());
        }
        LogUtil.debug("BasePermissionUtil", "checkHasAppInstallPermission: hasPermission = " + hasPermission);
        return hasPermission;
    }

    /**
     * 是否有安装列表权限
     * @param context
     * @return
     */
    public static boolean isInstallPermissionGranted(Context context) {
        // Gives false below API 23 whatever the grant state, because Context.checkSelfPermission
        // exists only from API 23.
        return Build.VERSION.SDK_INT >= 23
                && context.checkSelfPermission("com.android.permission.GET_INSTALLED_APPS") == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * 是否有其他应用安装到手机上
     * @param context
     * @return
     */
    public static boolean hasOtherPackageInstalled(Context context) {
        // Stops at the first package that is neither this app nor excluded by PackageHelper. An
        // empty list, or one holding only this app and excluded packages, gives false.
        Iterator<PackageInfo> iter = PackageHelper.getInstalledPackages().iterator();
        boolean hasPermission = false;
        while (iter.hasNext()) {
            PackageInfo info = iter.next();
            String pkgName = info.packageName;
            if (!TextUtils.equals(context.getPackageName(), pkgName)) {
                boolean exclusivePackage = PackageHelper.isExcludedPackage(info.applicationInfo, false);
                if (!exclusivePackage) {
                    hasPermission = true;
                    Log.d("BasePermissionUtil", "checkHasAppInstallPermission: " + info.packageName);
                    break;
                }
            }
        }
        return hasPermission;
    }

    /**
     * 系统是否开启了应用安装列表的运行时权限
     * @param context
     * @return
     */
    public static boolean isRuntimePermissionEnable(Context context) {
        // A null context counts as disabled, so the settings lookup is never reached with null.
        if (context == null) {
            return false;
        }
        int oem_installed_apps_runtime_permission_enable = getOemRuntimePermissionEnable(context);
        Log.d("BasePermissionUtil", "isRuntimePermissionEnable: "
                + "oem_installed_apps_runtime_permission_enable = "
                + oem_installed_apps_runtime_permission_enable);
        // Any positive value enables the runtime permission. A missing setting reads as 0, which
        // means disabled.
        return oem_installed_apps_runtime_permission_enable > 0;
    }

    public static int getOemRuntimePermissionEnable(Context context) {
        // Settings.Secure.getInt returns the default 0 when the key is absent.
        return Settings.Secure.getInt(context.getContentResolver(),
                "oem_installed_apps_runtime_permission_enable", 0);
    }

    /**
     * 获取定义该权限的应用信息
     * @param context
     * @param pi
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    private static ApplicationInfo getPermissionAppInfo(Context context, PermissionInfo pi) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai;
        // On a cache hit, the stored info is returned. On a miss, PackageManager is queried and
        // only a non-null result is cached. Lookup errors are printed and give null, so the
        // declared NameNotFoundException is not thrown from this path.
        if (applicationInfoCache.containsKey(pi.packageName)) {
            ai = applicationInfoCache.get(pi.packageName);
        } else {
            ai = null;
            try {
                ai = context.getPackageManager().getApplicationInfo(pi.packageName, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ai != null) {
                applicationInfoCache.put(pi.packageName, ai);
            }
        }
        return ai;
    }

    /**
     * 获取权限信息
     * @param context
     * @param permission
     * @return
     */
    public static PermissionInfo getPermissionInfo2(Context context, String permission) {
        PermissionInfo pi = null;
        try {
            // Serves repeated lookups from the static map without another PackageManager call.
            if (permissionInfoCache.containsKey(permission)) {
                pi = permissionInfoCache.get(permission);
            } else {
                LogUtil.debug("BasePermissionUtil", "real-app, getPermissionInfo: " + permission);
                // PackageManager throws NameNotFoundException for an undeclared permission. The
                // catch below logs it, and null is returned.
                pi = context.getPackageManager().getPermissionInfo(permission, 0);
                if (pi != null) {
                    permissionInfoCache.put(permission, pi);
                }
            }
            if (pi != null) {
                ApplicationInfo ai = getPermissionAppInfo(context, pi);
                LogUtil.debug("BasePermissionUtil", "getPermissionInfo: pi = "
                        + pi + ", ai = " + ai
                        + ", pi.packageName = " + pi.packageName);
                // Only the PROTECTION_MASK_BASE bits are compared, so a dangerous level combined
                // with extra flag bits still passes. The permission is kept only if the declaring
                // app also has FLAG_SYSTEM. A normal or signature level, or a non-system owner,
                // gives null.
                if ((pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_DANGEROUS ||
                        (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    pi = null;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("BasePermissionUtil", "getPermissionInfo: has exception = " + e.getMessage());
        } catch (Exception e) {
            Log.e("BasePermissionUtil", "getPermissionInfo: has exception = " + e.getMessage());
        }
        // Logs the final value, after filtering, whichever path produced it.
        Log.d("BasePermissionUtil", "getPermissionInfo: " + permission + ", " + pi);
        return pi;
    }

    /**
     * 检查并请求显示应用安装列表
     * @param context
     * @param callback
     */
    public static void requestAppInstallPermission(Context context, PermissionCallback callback) {
        Log.d("BasePermissionUtil", "checkRequestAppInstallPermission: ");
        // Stored before any check takes place.
        permissionCallback = callback;
        // Stays true unless a system request is actually launched. Errors also leave it true, so
        // onGranted still fires after a caught exception.
        boolean success = true;
        try {
            // Null when the permission is undeclared or not dangerous-from-system. In that case no
            // request is needed and onGranted is called.
            PermissionInfo pi = getPermissionInfo2(context, "com.android.permission.GET_INSTALLED_APPS");
            if (pi != null) {
                ApplicationInfo ai = getPermissionAppInfo(context, pi);
                LogUtil.debug("BasePermissionUtil", "checkRequestAppInstallPermission: pi = " + pi + ", ai = " + ai);
                if ((pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
                        && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String permission = "com.android.permission.GET_INSTALLED_APPS";
                        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            // 需要请求应用安装列表权限
                            String[] permissions = new String[] {permission};
                            // Requires an Activity context. The system delivers the user's answer
                            // to that activity with request code 5. This method itself never calls
                            // onDenied.
                            ActivityCompat.requestPermissions((Activity) context,
                                    permissions,
                                    5);
                            // The only path that leaves the callback pending instead of calling
                            // onGranted.
                            success = false;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("BasePermissionUtil", "checkRequestAppInstallPermission: has exception = " + e.getMessage());
        } catch (Exception e) {
            Log.e("BasePermissionUtil", "checkRequestAppInstallPermission: has exception = " + e.getMessage());
        }
        if (success) {
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    /**
     * 用户是否同意了获取应用安装列表
     * @param context
     * @return
     */
    public static boolean isInstallPermissionAgreed(Context context) {
        // Reads can_get_installed_apps from the app_info store. The fallback value passed along is
        // true only when the current APK version number is greater than the first recorded one.
        // For example, current 12 against first 10 gives true, and equal versions give false.
        return SpM.getBoolean(context, "app_info", "can_get_installed_apps",
                DualaidApkInfoUser.getCurrentApkVersion(context) > DualaidApkInfoUser.getFirstApkVersion(context));
    }

    /**
     * Returns true unconditionally.
     */
    public static boolean isAppInstallPermissionSupported(Context context) {
        boolean supported = true;
        return supported;
    }

    /**
     * Within this class, only onGranted is ever called, and only from requestAppInstallPermission.
     */
    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }
}
