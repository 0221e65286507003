/*
 * Models a user record whose JSON keys are mapped by SerializedName, with fields meant to be
 * filled by Gson rather than by callers. Setters are private and nuserId is a val, so other code
 * can read the values but not change them. Gson writes fields by reflection, so these limits do
 * not stop it. equals, hashCode and toString all cover the same fifteen fields, so two parsed
 * records match only when every field matches.
 */
package com.android.nuser

import com.google.gson.annotations.SerializedName

class NUser {

    @SerializedName("nuser_id")
    val nuserId: String? = null

    @SerializedName("nuserid_is_new")
    var flag: String? = null
        private set

    @SerializedName("nuserid_activation_date")
    var createTime: String? = null
        private set

    @SerializedName("regVer_ad")
    var version: String? = null
        private set

    @SerializedName("nuserid_channel")
    var channel: String? = null
        private set

    @SerializedName("nuserid_sub_channel")
    var subChannel: String? = null
        private set

    @SerializedName("nuserid_ad_sub_channel")
    var adSubChannel: String? = null
        private set

    @SerializedName("sys_device_id")
    var sysDeviceId: String? = null
        private set

    // 用户最后激活渠道
    @SerializedName("last_channel")
    var lastChannel: String? = null
        private set

    // 用户最后激活子渠道
    @SerializedName("last_sub_channel")
    var lastSubChannel: String? = null
        private set

    // 用户最后激活时间
    @SerializedName("last_activation_date")
    var lastActivationDate: String? = null
        private set

    // 用户首次激活渠道
    @SerializedName("first_channel")
    var firstChannel: String? = null
        private set

    // 用户首次激活子渠道
    @SerializedName("first_sub_channel")
    var firstSubChannel: String? = null
        private set

    // 用户的广告信息
    @SerializedName("ad_info")
    var adInfo: HashMap<String, Any>? = null
        private set

    // 服务器返回的时间戳
    @SerializedName("server_timestamp")
    var serverTimestamp: Int? = null
        private set

    /**
     * Identity short-circuits first; a subclass instance can still pass the is check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NUser) return false

        // Kotlin's != on nullable values calls equals, so two nulls count as equal and a null
        // never equals a set value.
        if (nuserId != other.nuserId) return false
        if (flag != other.flag) return false
        if (createTime != other.createTime) return false
        if (version != other.version) return false
        if (channel != other.channel) return false
        if (subChannel != other.subChannel) return false
        if (adSubChannel != other.adSubChannel) return false
        if (sysDeviceId != other.sysDeviceId) return false
        if (lastChannel != other.lastChannel) return false
        if (lastSubChannel != other.lastSubChannel) return false
        if (lastActivationDate != other.lastActivationDate) return false
        if (firstChannel != other.firstChannel) return false
        if (firstSubChannel != other.firstSubChannel) return false
        if (adInfo != other.adInfo) return false
        if (serverTimestamp != other.serverTimestamp) return false

        return true
    }

    override fun hashCode(): Int {
        // Each null field adds 0, and each step multiplies the running total by 31, wrapping on
        // Int overflow. For example, if only nuserId is "a" (hash 97), the result is 97 multiplied
        // by 31 fourteen times, truncated to 32 bits.
        var result = nuserId?.hashCode() ?: 0
        result = 31 * result + (flag?.hashCode() ?: 0)
        result = 31 * result + (createTime?.hashCode() ?: 0)
        result = 31 * result + (version?.hashCode() ?: 0)
        result = 31 * result + (channel?.hashCode() ?: 0)
        result = 31 * result + (subChannel?.hashCode() ?: 0)
        result = 31 * result + (adSubChannel?.hashCode() ?: 0)
        result = 31 * result + (sysDeviceId?.hashCode() ?: 0)
        result = 31 * result + (lastChannel?.hashCode() ?: 0)
        result = 31 * result + (lastSubChannel?.hashCode() ?: 0)
        result = 31 * result + (lastActivationDate?.hashCode() ?: 0)
        result = 31 * result + (firstChannel?.hashCode() ?: 0)
        result = 31 * result + (firstSubChannel?.hashCode() ?: 0)
        result = 31 * result + (adInfo?.hashCode() ?: 0)
        result = 31 * result + (serverTimestamp?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every field, including sysDeviceId and adInfo, so the text holds device and ad data
     * whenever it is logged.
     */
    override fun toString(): String {
        return "NUser(nuserId=$nuserId, flag=$flag, createTime=$createTime, version=$version, channel=$channel, subChannel=$subChannel, adSubChannel=$adSubChannel, sysDeviceId=$sysDeviceId, lastChannel=$lastChannel, lastSubChannel=$lastSubChannel, lastActivationDate=$lastActivationDate, firstChannel=$firstChannel, firstSubChannel=$firstSubChannel, adInfo=$adInfo, serverTimestamp=$serverTimestamp)"
    }
}
