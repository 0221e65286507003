/*
 * Groups the AppInfoBean entries for one uid with server-app and space-attribute values, which
 * Gson maps from the keys named in SerializedName.
 */
package com.android.app.cloud.data

import com.google.gson.annotations.SerializedName

class CloudUidAppListBean {

    @SerializedName("uid")
    var uid: Int = -1

    @SerializedName("list")
    var list: MutableList<AppInfoBean> = mutableListOf()

    @SerializedName("serverApp")
    var isServerApp = false

    @SerializedName("spaceAttr")
    var spaceAttr = 0;   //空间规格信息


}
