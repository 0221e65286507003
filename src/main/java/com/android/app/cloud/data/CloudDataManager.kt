/*
 * Builds the slot lists for the cloud phone screen by merging two caches in the "cloud_phone"
 * preferences: the server config (VipStatusInfo JSON under "cloud_server_config", written by
 * PullConfigListener) and locally added slots (CloudAppConfigBean JSON under "app_config").
 * pullCloudAppConfig starts a fetch whose listener refreshes the server cache. getAllUidList reads
 * both caches, prefers a server slot over a local one with the same uid, and rewrites the local
 * cache when it dropped entries. createUidList fills each slot with item rows, choosing fallback,
 * active or expired rows by comparing the end time with the server time.
 */
package com.android.app.cloud.data

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.app.cloud.json.CloudConfigConverter
import com.android.app.cloud.manager.CloudUserInfoManager
import com.android.app.cloud.zmcaplayer.launch.config.ConfigFetcher
import com.android.app.cloudPhone.client.R
import com.elnovan.wxdk.common.SpM
import com.elnovan.wxdk.util.LogUtil
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CloudDataManager {
    val TAG: String? = "CloudDataManager"

    interface ConfigCallback {
        fun onSuccess(info: VipStatusInfo?)
        fun onFailed(msg: String?)
    }


    fun pullCloudAppConfig(
        context: Context?,
        unblockAccount: Boolean,
        callback: ConfigCallback?
    ) {
        // The result goes to PullConfigListener, which caches the config before forwarding it to
        // callback; unblockAccount is handed to both the listener and the fetcher.
        ConfigFetcher.fetch(context, PullConfigListener(unblockAccount, context, callback), unblockAccount);
    }

    fun getCachedServerConfig(context: Context): VipStatusInfo? {
        // The empty-string default stands for nothing cached yet, which returns null instead of
        // parsing.
        val config = SpM.get(context, "cloud_phone", "cloud_server_config", "")
        return if (!TextUtils.isEmpty(config)) {
            Gson().fromJson(config, VipStatusInfo::class.java)
        } else null
    }

    fun addNewLocalUidList(context: Context, newUid: Int) {
        Log.d(TAG, "addNewLocalUidList: newUid = $newUid")
        // No server entry or time is passed, so a new local slot always gets the single fallback
        // order row from createUidList.
        val newLocalUidList = createUidList(context, newUid)
        val localConfigBean = getCacheLocalUidList(context)
        val uidList = localConfigBean.list
        val newUidList = CloudUidAppListBean()
        Log.d(
            TAG,
            "addNewLocalUidList: createUidList = $newLocalUidList, newUid = $newUid"
        )

        newUidList.list = (newLocalUidList)
        newUidList.uid = newUid
        newUidList.isServerApp = false
        // Appended without checking for an existing entry with the same uid; readers such as
        // getAllUidList take the first match per uid.
        uidList.add(newUidList)
        // The whole local config is serialized again and overwrites "app_config".
        val config = CloudConfigConverter.toJson(localConfigBean)
        LogUtil.d(TAG, "addNewLocalUidList: $config")
        SpM.put(context, "cloud_phone", "app_config", config)
    }

    fun removeLocalUid(context: Context, uid: Int) {
        val localConfigBean = getCacheLocalUidList(context)
        val uidList = localConfigBean.list
        var removeUidList: CloudUidAppListBean? = null
        // Only the first entry with a matching uid is removed; if none matches, the unchanged
        // config is still written back.
        for (uidAppListBean in uidList) {
            if (uidAppListBean.uid == uid) {
                removeUidList = uidAppListBean
                break
            }
        }
        if (removeUidList != null) {
            uidList.remove(removeUidList)
        }
        val config = CloudConfigConverter.toJson(localConfigBean)
        LogUtil.d(TAG, "addNewLocalUidList: $config")
        SpM.put(context, "cloud_phone", "app_config", config)
    }

    fun getCacheLocalUidList(context: Context): CloudAppConfigBean {
        // With an empty cache the method returns a fresh CloudAppConfigBean with an empty list and
        // its default maxUid.
        val config = SpM.get(context, "cloud_phone", "app_config", "")
        LogUtil.d(TAG, "getCacheLocalUidList: config = $config")
        val localConfigBean = CloudAppConfigBean()
        if (!TextUtils.isEmpty(config)) {
            val localConfigBean1 = CloudConfigConverter.fromJson(config)
            val uidAppConfig = localConfigBean1.list
            for (uidAppListBean in uidAppConfig) {
                val appInfoBeans = uidAppListBean.list
                for (appInfoBean in appInfoBeans) {
                    val pkgName = appInfoBean.pkgName
                    // Rows with either of the two fixed package names get their icon set to this
                    // drawable on every load, whatever icon id was stored.
                    if (TextUtils.equals(pkgName, "com.tencent.mm") || TextUtils.equals(
                            pkgName,
                            "com.phone.order"
                        )
                    ) {
                        appInfoBean.iconPath= R.drawable.cloud_icon_wechat
                    }
                    // The dot flag is recomputed from preferences on each load rather than taken
                    // from the stored JSON.
                    appInfoBean.showPoint = isAppIconPointShow(context, appInfoBean.uid)
                    // maxUid tracks the largest row uid across all slots, e.g. rows with uids 0, 2
                    // and 1 leave maxUid at 2.
                    if (appInfoBean.uid > localConfigBean.maxUid) {
                        localConfigBean.maxUid = appInfoBean.uid
                    }
                }
                localConfigBean.list.add(uidAppListBean)
            }
        }
        LogUtil.d(
            TAG, "getCacheLocalUidList: localConfigBean = " + localConfigBean.list.size
                    + ", maxUid = " + localConfigBean.maxUid
        )
        return localConfigBean
    }

    fun getCacheServerUidList(context: Context): CloudAppConfigBean {
        val serverConfigBean = CloudAppConfigBean()
        val vipStatusInfo = getCachedServerConfig(context)
        if (vipStatusInfo != null) {
            LogUtil.d(TAG, "getCacheServerUidList: vipStatusInfo = $vipStatusInfo")
            val serverTime = vipStatusInfo.serverTime
            for (it in vipStatusInfo.list) {
                // Server spaceId counts from 1 while uids count from 0, so spaceId 1 becomes uid
                // 0.
                val uid = it.spaceId - 1
                // serverTime from the cached response decides whether the rows come out active or
                // expired.
                val serverUidList = createUidList(context, uid, it, serverTime)
                val newUidList = CloudUidAppListBean()
                newUidList.list = serverUidList

                newUidList.uid = uid
                if (serverConfigBean.maxUid < uid) {
                    serverConfigBean.maxUid = uid
                }
                newUidList.spaceAttr = it.spaceAttr
                newUidList.isServerApp = true
                LogUtil.d(TAG, "getCacheServerUidList: it = $vipStatusInfo")
                serverConfigBean.list.add(newUidList)
            }
        }
        Log.d(TAG, "getCacheServerUidList: serverConfigBean = " + serverConfigBean.list.size)
        return serverConfigBean
    }

    fun getAllUidList(context: Context): CloudAppConfigBean {
        val serverConfigBean = getCacheServerUidList(context)
        val localConfigBean = getCacheLocalUidList(context)
        val configSize = localConfigBean.list.size
        val allUidList = CloudAppConfigBean()
        // Staying at -1 means neither source has a slot, so the loop below runs no iterations and
        // an empty list with maxUid -1 is returned.
        var maxUid = -1
        for (it in serverConfigBean.list) {
            LogUtil.d(TAG, "getAllUidList: server it = " + it.uid + ", maxUid = " + maxUid)
            if (it.uid > maxUid) {
                maxUid = it.uid
            }
        }
        for (it in localConfigBean.list) {
            LogUtil.d(TAG, "getAllUidList: local it = " + it.uid + ", maxUid = " + maxUid)
            if (it.uid > maxUid) {
                maxUid = it.uid
            }
        }
        Log.d(TAG, "getAllUidList: maxUid = $maxUid")

        //若有服务器app 则先添加服务器app
        for (i in 0..maxUid) {
            // Each uid from 0 through maxUid is checked once, so the result is ordered by uid and
            // missing uids are skipped; only the first entry per uid in each source counts.
            val localUidList = localConfigBean.list.firstOrNull { it.uid == i }
            val serverUidList = serverConfigBean.list.firstOrNull { it.uid == i }
            // A non-empty server slot wins; a local slot at the same uid is removed from
            // localConfigBean so the save below drops it from the cache. Slots with empty lists
            // from either source are left out.
            if (serverUidList != null && serverUidList.list.size > 0) {
                if (localUidList != null && localUidList.list.size > 0) {
                    //去除本地孔位
                    localConfigBean.list.remove(localUidList)
                }
                allUidList.list.add(serverUidList)
            } else {
                //若没有服务器app 则添加本地app
                if (localUidList != null && localUidList.list.size > 0) {
                    allUidList.list.add(localUidList)
                }
            }
        }

        //若该次启动有不需要存在的app被过滤 则重新存储本地app配置
        if (localConfigBean.list.size != configSize) {
            // The size changes only when a local slot was displaced, e.g. local uids 0 and 1 with
            // a server uid 0 leave size 1 against configSize 2, which triggers the save.
            val config = CloudConfigConverter.toJson(localConfigBean)
            LogUtil.d(TAG, "handleAppConfigAndShow: $config")
            SpM.put(context, "cloud_phone", "app_config", config)
        }
        // This is the overall maximum even when that slot was skipped for having no rows.
        allUidList.maxUid = maxUid
        Log.d(
            TAG,
            "getAllUidList: allUidList = " + allUidList.list.size + ", maxUid = " + maxUid
        )
        return allUidList
    }

    @JvmStatic
    fun isAppIconPointShow(context: Context, uid: Int): Boolean {
        // The per-uid "app_icon_point_show" flag wins when it has been stored; otherwise the
        // "app_install_new" flag is used, and false if neither exists.
        return SpM.get(context, "cloud_phone", "app_icon_point_show__$uid",
            SpM.get(context, "cloud_phone", "app_install_new__$uid", false)
        )
    }

    @JvmStatic
    fun createUidList(
        context: Context,
        uid: Int,
        it: VipStatusInfo.ListDTO? = null,
        serverTime: Int = 0
    ): MutableList<AppInfoBean> {
        val list: MutableList<AppInfoBean> = ArrayList<AppInfoBean>()
        //添加续费
        val appInfoBean4 = AppInfoBean(uid = uid)
        // Fallback: with no server entry, or a non-positive end time or server time, the slot gets
        // a single order row marked overdue.
        if (it == null || it.endTime <= 0 || serverTime <= 0) {
            //托底方案
            appInfoBean4.appName = getString(context, R.string.cloud_app_name_wx_hr1)
            appInfoBean4.isFirstItem = true
            appInfoBean4.uid = uid
            appInfoBean4.pkgName = "com.phone.order"
            appInfoBean4.iconPath = R.drawable.cloud_icon_wechat
            appInfoBean4.isOverdue = true
            appInfoBean4.hatTitle = "需订购"
            appInfoBean4.endTime = 0
            appInfoBean4.showPoint = isAppIconPointShow(context, uid)
            list.add(appInfoBean4)
        } else {
            //添加微信
            val appInfoBean3 = AppInfoBean(uid = uid)
            appInfoBean3.isFirstItem = true
            // A non-empty name saved per uid replaces the default label.
            val rename = SpM.get(context, "cloud_phone", "app_rename_$uid", "")
            appInfoBean3.appName = if (!TextUtils.isEmpty(rename)) {
                rename
            } else {
                getString(context, R.string.cloud_app_name_wx_hr1)
            }

            appInfoBean3.pkgName = "com.tencent.mm"
            appInfoBean3.iconPath = R.drawable.cloud_icon_wechat
            appInfoBean3.endTime = it.endTime
            appInfoBean3.webRtc = it.webRtc == 1
            list.add(appInfoBean3)

            //续费 二层孔位
            appInfoBean4.appName = getString(context, R.string.cloud_renew_phone)
            appInfoBean4.pkgName = "com.phone.renewal"
            appInfoBean4.iconPath = R.drawable.ic_renewal

            // Both times are in seconds; an end time equal to the server time counts as expired.
            if (it.endTime > serverTime) {
                appInfoBean3.isFreeUse = it.spaceAttr == 1

                // Only uid 0 (spaceId 1) gets its title from whether it has been launched, and its
                // dot shows until it has.
                if (uid == 0) {
                    val hasLaunchedWx: Boolean = CloudUserInfoManager.getInstance().hasLaunchedWx(uid)
                    Log.d(TAG, "createUidList: hasLaunchedWx = $hasLaunchedWx")
                    appInfoBean3.hatTitle = if (hasLaunchedWx) "活动期间免费" else "请点击"
                    appInfoBean3.showPoint = !hasLaunchedWx
                } else {
                    // Y-m-d
                    //当天过期 展示时间
                    val formatDate = if (it.endTime - serverTime < 24 * 3600) {
                        formatTime(it.endTime)
                    } else {
                        formatTime(it.endTime, "yyyy-MM-dd")
                    }

                    appInfoBean3.hatTitle = "${formatDate}到期"
                    appInfoBean3.showPoint = isAppIconPointShow(context, uid)
                }
                appInfoBean3.isOverdue = false
                appInfoBean4.isOverdue = false
            } else {
                appInfoBean3.hatTitle = "已过期"
                appInfoBean3.isOverdue = true
                appInfoBean4.isOverdue = true
            }
            // Active or expired, the slot holds three rows in this order: main row, renew row,
            // then folder row.
            list.add(appInfoBean4)

            // 云文件夹：该槽位自己的文件（dirId）
            val folder = AppInfoBean(uid = uid)
            folder.appName = "云文件夹"
            folder.pkgName = "com.phopne.folder"
            folder.iconPath = R.drawable.ic_folder
            list.add(folder)
        }
        LogUtil.d(TAG, "createUidList: size = ${list.size}")
        return list
    }


    fun getString(context: Context, content: Int): String? {
       // Yields null when the context has no resources.
       return context.resources?.getString(content)
    }


    fun formatTime(time: Int, pattern: String = "HH:mm:ss"): String {
        // Multiplying by 1000L makes the product a Long, so large second values do not overflow
        // Int; formatting uses the device's default locale and time zone.
        val date = Date(time * 1000L) // 秒转毫秒
        val sdf = SimpleDateFormat(pattern, Locale.getDefault()) // 指定格式
        return sdf.format(date)
    }
}
