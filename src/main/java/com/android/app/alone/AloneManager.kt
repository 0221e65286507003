package com.android.app.alone

import android.content.Context
import android.content.Intent
import com.elnovan.wxdk.R
import com.elnovan.wxdk.settings.AppContextHolder
import com.elnovan.wxdk.settings.AppInfo

/**
 * Install types of a cloned app: 1 is an independent clone (a separately built package), other
 * values a normal clone. The chosen type is kept per package and space in prefs "install_type".
 */
class AloneManager {
    /** True when this app runs under another package name than its own build's (an independent clone). */
    fun isAlone(): Boolean = AppContextHolder.getContext().packageName != R::class.java.`package`?.name

    companion object {
        @JvmField
        val INSTANCE = AloneManager()

        @JvmStatic
        fun getTypeName(type: Int): String = if (type == 1) "独立分身" else "普通分身"

        /** The install type saved for pkg in slot uid, -1 when none is saved. */
        @JvmStatic
        fun getInstallType(context: Context, pkg: String?, uid: Int): Int =
            context.getSharedPreferences("install_type", Context.MODE_PRIVATE).getInt(pkg + "_" + uid, -1)

        @JvmStatic
        fun saveInstallType(context: Context, info: AppInfo, type: Int) {
            context.getSharedPreferences("install_type", Context.MODE_PRIVATE).edit()
                .putInt(info.appPackageName + "_" + info.uid, type).apply()
            info.setAppInstallType(type)
        }

        /** Starts an independent clone by its launch intent; from tells where the launch came from. */
        @JvmStatic
        fun launchApp(context: Context, pkg: String, uid: Int, from: Int, launchIntent: Intent) {
            context.startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
