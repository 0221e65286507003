package com.elnovan.wxdk.adstat

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.app.content.avds.CallBackForAdAction
import com.android.app.content.avds.RewardAvd
import com.android.app.content.avds.adcontrol.AdControlManager
import com.android.app.content.avds.config.AdPositionHelper
import com.android.app.content.avds.config.AdSocketClient
import com.android.app.content.avds.reward.RewardParallelStrategy
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.galtenor.kxqp.util.ThreadUtil

/**
 * 激励视频并行请求: 通过 AdSocketClient 取配置, RewardParallelStrategy 竞价, 加载结束后回调最优广告 (没有广告时为 null).
 */
class RewardAdManager(private val entry: String) {
    private val tag = "RewardAdManager"
    private var strategy: RewardParallelStrategy? = null

    fun loadMainAd(context: Context, onLoaded: (RewardAvd?) -> Unit, callBack: CallBackForAdAction) {
        val appContext = context.applicationContext
        Thread {
            val client = AdSocketClient()
            client.setAdType(AdControlManager.getAdTypeKey(9))
            client.setAdTypeValue(9)
            client.setAdPosition(AdPositionHelper.getPositionKey(1))
            client.setTagIndex(1)
            client.setListener(object : AdSocketClient.AdSocketListener {
                override fun onHandshakeOk() {}

                override fun onSessionParsed() {}

                override fun onApiAdsLoaded(list: List<ParallelAdBean>?) {}

                override fun onSdkAdsLoaded(list: List<ParallelAdBean>?) {
                    if (list.isNullOrEmpty()) {
                        Log.d(tag, "loadMainAd: no sdk ad, $entry")
                        ThreadUtil.runOnUiThread { onLoaded(null) }
                        return
                    }
                    ThreadUtil.runOnUiThread {
                        val rewardStrategy = RewardParallelStrategy()
                        strategy = rewardStrategy
                        rewardStrategy.setEntryName(entry)
                        rewardStrategy.setAdActionCallBack(callBack)
                        rewardStrategy.loadAd(appContext, 1, client.groupByArrayIndex(list), client, Runnable {
                            val ad = rewardStrategy.destroyAllAdHandlers()
                            Log.d(tag, "loadMainAd: done, $ad")
                            ThreadUtil.runOnUiThread { onLoaded(ad) }
                        })
                    }
                }

                override fun onPullTimeout() {
                    Log.d(tag, "loadMainAd: pull timeout, $entry")
                }

                override fun onListenFinished() {}
            })
            client.connect(appContext)
        }.start()
    }

    fun showAd(activity: Activity) {
        strategy?.showAd22(activity)
    }
}
