package com.android.push.vivo

import android.content.Context
import android.os.Build
import com.android.push.core.ProcessUtils
import com.android.push.core.PushInitData
import com.android.push.core.PushProvider
import com.android.push.core.PushSdk
import com.android.push.core.PushType
import com.vivo.push.PushClient

/**
 * vivo 厂商推送：注册后把 token 交给 [PushSdk]
 */
class VivoProvider : PushProvider {

    override fun brand(): String = "vivo"

    override fun isSupported(context: Context): Boolean = Build.MANUFACTURER.equals("vivo", true)

    override fun isPassThroughSupported(context: Context): Boolean = false

    override fun register(context: Context, type: PushType) {
        val client = PushClient.getInstance(context)
        client.initialize()
        client.turnOnPush { state -> report(context, if (state == 0) client.regId else null) }
    }

    private fun report(context: Context, token: String?) {
        PushSdk.reportResult(context, PushInitData(brand(), token, if (token.isNullOrEmpty()) "register failed" else null, "1"))
    }
}
