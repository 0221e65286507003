package com.android.push.mi

import android.content.Context
import android.os.Build
import com.android.push.core.ProcessUtils
import com.android.push.core.PushInitData
import com.android.push.core.PushProvider
import com.android.push.core.PushSdk
import com.android.push.core.PushType
import com.xiaomi.mipush.sdk.MiPushClient

/**
 * 小米 厂商推送：注册后把 token 交给 [PushSdk]
 */
class XiaomiProvider : PushProvider {

    override fun brand(): String = "xiaomi"

    override fun isSupported(context: Context): Boolean = Build.MANUFACTURER.equals("xiaomi", true)

    override fun isPassThroughSupported(context: Context): Boolean = isSupported(context)

    override fun register(context: Context, type: PushType) {
        MiPushClient.registerPush(context, ProcessUtils.getMetaDataString(context, "XIAOMI_APPID"), ProcessUtils.getMetaDataString(context, "XIAOMI_APPKEY"))
        report(context, MiPushClient.getRegId(context))
    }

    private fun report(context: Context, token: String?) {
        PushSdk.reportResult(context, PushInitData(brand(), token, if (token.isNullOrEmpty()) "register failed" else null, "1"))
    }
}
