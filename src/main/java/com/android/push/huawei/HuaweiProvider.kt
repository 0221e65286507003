package com.android.push.huawei

import android.content.Context
import android.os.Build
import com.android.push.core.ProcessUtils
import com.android.push.core.PushInitData
import com.android.push.core.PushProvider
import com.android.push.core.PushSdk
import com.android.push.core.PushType
import com.huawei.hms.aaid.HmsInstanceId

/**
 * 华为 厂商推送：注册后把 token 交给 [PushSdk]
 */
class HuaweiProvider : PushProvider {

    override fun brand(): String = "huawei"

    override fun isSupported(context: Context): Boolean = Build.MANUFACTURER.equals("huawei", true)

    override fun isPassThroughSupported(context: Context): Boolean = isSupported(context)

    override fun register(context: Context, type: PushType) {
        val appId = ProcessUtils.getMetaDataString(context, "com.huawei.hms.client.appid", "appid=")
        // getToken 为耗时调用，不能在主线程
        Thread { report(context, HmsInstanceId.getInstance(context).getToken(appId, "HCM")) }.start()
    }

    private fun report(context: Context, token: String?) {
        PushSdk.reportResult(context, PushInitData(brand(), token, if (token.isNullOrEmpty()) "register failed" else null, "1"))
    }
}
