package com.elnovan.wxdk.settings

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.elnovan.wxdk.R
import com.galtenor.kxqp.util.BasePermissionUtil

/** Asks for a runtime permission: an explaining dialog first, a tip at the top while the system asks, and the answer to the stored callback. */
object PermissionDialogHelper {
    /** Told the answer from the activity's onRequestPermissionsResult, then cleared. */
    var permissionCallback: BasePermissionUtil.PermissionCallback? = null

    fun showPermissionDialog(activity: Activity, message: String, onRefuse: () -> Unit, onGo: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setNegativeButton(R.string.wont) { _, _ -> onRefuse() }
            .setPositiveButton(R.string.permission_go_grant) { _, _ -> onGo() }
            .show()
    }

    /** The tip that tells why the permission is asked: the lines of the string array. */
    fun createPermissionTip(activity: Activity, arrayRes: Int): TextView {
        return TextView(activity).apply {
            text = activity.resources.getStringArray(arrayRes).joinToString("\n")
            setBackgroundResource(android.R.color.white)
            setPadding(32, 32, 32, 32)
        }
    }

    /** Type 4 asks for storage; the answer goes to the callback. */
    fun requestPermission(context: Context, type: Int, callback: BasePermissionUtil.PermissionCallback) {
        permissionCallback = callback
        val permissions = if (type == 4) {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            emptyArray()
        }
        ActivityCompat.requestPermissions(context as Activity, permissions, type)
    }

    fun showPermissionTip(activity: Activity, tip: TextView) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        content?.addView(tip, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
    }

    fun removePermissionTip(tip: TextView) {
        (tip.parent as? ViewGroup)?.removeView(tip)
    }
}
