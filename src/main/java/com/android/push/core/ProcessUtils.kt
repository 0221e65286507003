/*
 * Finds the current process name by trying four sources in turn: Application.getProcessName,
 * reflection on ActivityThread, ActivityManager's running processes matched by pid, and finally
 * /proc/<pid>/cmdline. Each lookup turns its own failure into null, so the chain moves on to the
 * next source. The name is compared with the package name to detect the main process. Manifest
 * meta-data is read as a string first, with a fallback to a non-zero int value.
 */
package com.android.push.core

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

/**
 * Helper methods for the current process name and manifest meta-data.
 */
object ProcessUtils {
    /**
     * Only a process name exactly equal to the package name counts; a name such as "pkg:remote",
     * or a null name, gives false.
     */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean = context.packageName == getProcessName(context)

    // Tries each lookup in turn until one gives a non-empty name.
    @JvmStatic
    fun getProcessName(context: Context): String? {
        var processName = getProcessNameOnP()
        if (processName.isNullOrEmpty()) {
            processName = getProcessNameByReflect()
        }
        if (processName.isNullOrEmpty()) {
            processName = getProcessNameByManager(context)
        }
        // If every source fails, the result from /proc is returned as is, which may be null or
        // empty.
        return if (processName.isNullOrEmpty()) getProcessNameFromProc() else processName
    }

    private fun getProcessNameOnP(): String? {
        // Application.getProcessName exists only from API 28, so on older devices this returns
        // null without calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return try {
                Application.getProcessName()
            } catch (e: Exception) {
                Log.e("Ant", "getProcessNameOnP: $e")
                null
            }
        }
        return null
    }

    private fun getProcessNameByReflect(): String? {
        return try {
            // Passing false loads the class without running its static initializers.
            val clazz =
                Class.forName("android.app.ActivityThread", false, Application::class.java.classLoader)
            val method = clazz.getDeclaredMethod("currentProcessName")
            method.isAccessible = true
            // The as? cast yields null if the invoked method returns something other than a
            // String.
            method.invoke(null) as? String
        } catch (e: Exception) {
            Log.d("Ant", "getProcessNameByReflect: ${e.message}")
            null
        }
    }

    private fun getProcessNameByManager(context: Context): String? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing service or a null process list returns null; if no entry matches this pid,
        // firstOrNull also gives null.
        val processes = am?.runningAppProcesses ?: return null
        val myPid = Process.myPid()
        return processes.firstOrNull { it.pid == myPid }?.processName
    }

    private fun getProcessNameFromProc(): String? {
        var reader: BufferedReader? = null
        return try {
            reader = BufferedReader(FileReader("/proc/${Process.myPid()}/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                // TextUtils.isEmpty returning false means the value is non-null, which is what
                // makes !! hold here. The trim removes leading and trailing characters at or below
                // space, which includes NUL bytes as well as whitespace.
                processName = processName!!.trim { it <= ' ' }
            }
            processName
        } catch (e: Exception) {
            Log.e("Ant", "getProcessName read is fail. exception=$e")
            null
        } finally {
            // The reader is still null if opening the file threw, so only a successfully opened
            // reader is closed.
            reader?.closeSafely()
        }
    }

    private fun BufferedReader.closeSafely() {
        try {
            close()
        } catch (e: IOException) {
            Log.e("Ant", "getProcessName close is fail. exception=$e")
        }
    }

    @JvmStatic
    fun getMetaDataString(context: Context, name: String, prefix: String = "PUSH-"): String? {
        try {
            val appInfo =
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // Every occurrence of prefix is removed, so "PUSH-12345" becomes "12345". If there is
            // no string under the name, such as when the manifest value was parsed as an int,
            // getMetaDataValue is tried instead.
            return appInfo.metaData?.getString(name)?.replace(prefix, "") ?: getMetaDataValue(context, name)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun getMetaDataValue(context: Context, name: String): String? {
        try {
            val appInfo =
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // getInt returns 0 for a missing key, and 0 is treated as absent, so it gives null; a
            // stored int such as 12345 becomes "12345".
            return appInfo.metaData?.getInt(name)?.takeIf { it != 0 }?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }
}
