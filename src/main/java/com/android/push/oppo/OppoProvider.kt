package com.android.push.oppo

import android.content.Context
import android.os.Build
import com.android.push.core.ProcessUtils
import com.android.push.core.PushInitData
import com.android.push.core.PushProvider
import com.android.push.core.PushSdk
import com.android.push.core.PushType
import com.heytap.msp.push.HeytapPushManager

/**
 * OPPO 厂商推送：注册后把 token 交给 [PushSdk]
 */
class OppoProvider : PushProvider {

    override fun brand(): String = "oppo"

    override fun isSupported(context: Context): Boolean = Build.MANUFACTURER.equals("oppo", true)

    override fun isPassThroughSupported(context: Context): Boolean = false

    override fun register(context: Context, type: PushType) {
        HeytapPushManager.init(context, false)
        HeytapPushManager.register(context, ProcessUtils.getMetaDataString(context, "OPPO_APPKEY"), ProcessUtils.getMetaDataString(context, "OPPO_APPSECRET")) { code, id ->
            report(context, if (code == 0) id else null)
        }
    }

    private fun report(context: Context, token: String?) {
        PushSdk.reportResult(context, PushInitData(brand(), token, if (token.isNullOrEmpty()) "register failed" else null, "1"))
    }
}
