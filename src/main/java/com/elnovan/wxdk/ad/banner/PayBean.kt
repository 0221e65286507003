/*
 * Carries one payment order as strings: the group flag, amount due, discount, original price,
 * order content, type and batch. Callers choose a constructor by which fields they have. The
 * four-argument form sets the discount to an empty string, and toString prints every field,
 * private ones included, for logging.
 */
package com.elnovan.wxdk.ad.banner

class PayBean {
    //分组标记
    var flag: String? = null
    var needPayMoney: String? = null
    //优惠的钱（发送的时候应为空字符串）
    var favourableMoney: String? = null
        /**
         * The setter is private, so code outside the class can set the discount only through the
         * constructors, and the four-argument one forces it to empty.
         */
        private set
    //原售价
    var originMoney: String? = null
    var orderContent: String? = null

    var orderType: String? = null
    var batchOrder: String? = null

    constructor()
    constructor(flag: String?, needPayMoney: String?, originMoney: String?, orderContent: String?) {
        this.flag = flag
        this.needPayMoney = needPayMoney
        favourableMoney = ""
        this.originMoney = originMoney
        this.orderContent = orderContent
    }

    //找回小组
    val retrieveGroup: String? = null

    //续费
    val renewVipGroup: String? = null

    var payBiJson: String? = null

    //APP折扣
    private val discount: String? = null

    //随机优惠券
    private val randomCoupon = 0

    //广告升级id
    val adUpgId: String? = null

    val ticketType = 0

    constructor(flag: String?) {
        this.flag = flag
    }

    constructor(needPayMoney: String?, favourableMoney: String?, originMoney: String?) {
        this.needPayMoney = needPayMoney
        this.favourableMoney = favourableMoney
        this.originMoney = originMoney
    }

    override fun toString(): String {
        return "PayBean(flag=$flag, needPayMoney='$needPayMoney', favourableMoney='$favourableMoney', originMoney='$originMoney', orderContent=$orderContent, orderType=$orderType, batchOrder=$batchOrder, retrieveGroup=$retrieveGroup, renewVipGroup=$renewVipGroup, discount=$discount, randomCoupon=$randomCoupon, adUpgId=$adUpgId, payBiJson=$payBiJson, ticketType=$ticketType)"
    }
}
