/*
 * Identifies one ad report by position, platform, id, price and tag, and carries mutable report
 * bookkeeping alongside that identity.
 */
package com.android.app.content.avds.bean

class AdReportBiBaseBean(
    val splashPosition: Int,
    val adPlat: Int,
    val adId: String,
    val priceObj: String,
    val adTag: String
) {
    /**
     * These mutable fields default to status 0, source type 1 and count 0, and are left out of
     * equals, hashCode and toString.
     */
    var reportStatus: Int = 0
    var sourceType: Int = 1
    var reportCount: Int = 0
    var extraInfo: String? = null
    var installDay: Int = 0
    var btnStyle: Int = 0

    /** The ad tag, as reported under da_tag. */
    fun getAdTagBean(): String = adTag

    /**
     * Two beans with the same five constructor values are equal even if their status or counts
     * differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdReportBiBaseBean) return false
        if (splashPosition != other.splashPosition) return false
        if (adPlat != other.adPlat) return false
        if (adId != other.adId) return false
        if (priceObj != other.priceObj) return false
        if (adTag != other.adTag) return false
        return true
    }

    /**
     * Standard 31-multiplier combination; for example, splashPosition 1 and adPlat 2 give
     * 31*1+2=33 before the three string hashes are folded in.
     */
    override fun hashCode(): Int {
        var result = splashPosition
        result = 31 * result + adPlat
        result = 31 * result + adId.hashCode()
        result = 31 * result + priceObj.hashCode()
        result = 31 * result + adTag.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdReportBiBaseBean(splashPosition=$splashPosition, adPlat=$adPlat, adId=$adId, priceObj=$priceObj, adTag=$adTag)"
    }
}
