/*
 * Holds one app entry as Gson maps it to and from JSON, with each annotated property bound to the
 * key named in its SerializedName. Properties without the annotation, such as launchPhone or
 * webRtc, use their own names as keys under Gson's default naming. The secondary constructor sets
 * type, uid and isFirstItem, and type is a val, so Kotlin code cannot reassign it afterwards.
 */
package com.android.app.cloud.data

import com.google.gson.annotations.SerializedName

class AppInfoBean {

    @JvmField
    @SerializedName("appName")
    var appName: String? = null

    @SerializedName("pkgName")
    var pkgName: String? = null

    @JvmField
    @SerializedName("iconPath")
    var iconPath: Int = -1

    @SerializedName("isFirstItem")
    var isFirstItem = false

    @SerializedName("type")
    val type: Int

    @SerializedName("hat_title")
    var hatTitle = ""

    //app是否已经开始计费
    @SerializedName("overdue")
    var isOverdue = false

    //是否可设置自定义配置
    @SerializedName("custom")
    var custom = false

    //是否支持预加载
    @SerializedName("preStart")
    var isPreStart = false

    @SerializedName("releaseCloud")
    var releaseCloud = false

    //当前app 可配置的ip分布信息
    @SerializedName("ipListMap")
    var ipListMap: Map<String, Int>? = null

    @SerializedName("uid")
    var uid = -1

    //是否免费可使用
    @SerializedName("freeUse")
    var isFreeUse = false

    //是否是启动手机
    var launchPhone = false

    var screenshot = false

    var recordVideo = false

    var webRtc = false

    //曝光点使用
    @SerializedName("showPoint")
    var showPoint = false

    @SerializedName("endTime")
    var endTime = 0


    /**
     * With no arguments this yields type 2, isFirstItem false and uid -1.
     */
    constructor(type: Int = 2, isFirstItem: Boolean = false, uid: Int = -1) {
        this.type = type
        this.uid = uid
        this.isFirstItem = isFirstItem
    }

    /**
     * Only the first five values are wrapped in single quotes, and nulls print as null, so a
     * default instance begins AppInfoBean{uid='-1', firstItem='false', appName='null'.
     */
    override fun toString(): String {
        return "AppInfoBean{" +
                "uid='" + uid + '\'' +
                ", firstItem='" + isFirstItem + '\'' +
                ", appName='" + appName + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", type=" + type +
                ", hat_title=" + hatTitle +
                ", overdue=" + isOverdue +
                ", custom=" + custom +
                ", preStart=" + isPreStart +
                ", releaseCloud=" + releaseCloud +
                ", ipListMap=" + ipListMap +
                ", freeUse=" + isFreeUse +
                ", launchPhone=" + launchPhone +
                ", screenshot=" + screenshot +
                ", recordVideo=" + recordVideo +
                ", isWebRTC=" + webRtc +
                ", showPoint=" + showPoint +
                ", endTime=" + endTime +
                '}'
    }
}
