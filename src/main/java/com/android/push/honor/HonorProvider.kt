package com.android.push.honor

import android.content.Context
import android.os.Build
import com.android.push.core.ProcessUtils
import com.android.push.core.PushInitData
import com.android.push.core.PushProvider
import com.android.push.core.PushSdk
import com.android.push.core.PushType
import com.hihonor.push.sdk.HonorPushClient

/**
 * 荣耀 厂商推送：注册后把 token 交给 [PushSdk]
 */
class HonorProvider : PushProvider {

    override fun brand(): String = "honor"

    override fun isSupported(context: Context): Boolean = Build.MANUFACTURER.equals("honor", true)

    override fun isPassThroughSupported(context: Context): Boolean = false

    override fun register(context: Context, type: PushType) {
        HonorPushClient.getInstance().init(context, true)
        Thread { report(context, HonorPushClient.getInstance().pushToken) }.start()
    }

    private fun report(context: Context, token: String?) {
        PushSdk.reportResult(context, PushInitData(brand(), token, if (token.isNullOrEmpty()) "register failed" else null, "1"))
    }
}
