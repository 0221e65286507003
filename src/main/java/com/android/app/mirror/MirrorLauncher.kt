package com.android.app.mirror

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.android.app.mirror.ui.MirrorProducerActivity
import com.elnovan.wxdk.settings.AppInfo

/**
 * 启动已安装的独立分身
 */
class MirrorLauncher {
    companion object {
        fun launch(context: Context, appInfo: AppInfo) {
            val intent = Intent(context, MirrorProducerActivity::class.java)
                .putExtra("for_launch", true)
                .putExtra("pkgName", appInfo.appPackageName)
                .putExtra("uid", appInfo.uid)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
