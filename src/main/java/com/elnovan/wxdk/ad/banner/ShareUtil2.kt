/*
 * Gathers static helpers for payment, sharing and ad gating. Request building first initializes
 * GameUtil and ReportSender, then copies version, channel and id values into an AppInfoRequest.
 * The paid-status query sends the same values as AES-encrypted JSON and reads the decrypted reply.
 * Several helpers read flags from the "alipay" preferences, while checkOldMan and getNextShowTime
 * share a cached "hello" file whose show_private_time sets when a new user starts seeing ads.
 */
package com.elnovan.wxdk.ad.banner

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import com.android.app.content.avds.AdConfigUtil
import com.android.config.AdConfigChecker
import com.example.bytedancebi.BiManager
import com.galtenor.kxqp.info.AppInfoUtil
import com.galtenor.kxqp.info.DualaidApkInfoUser
import com.galtenor.kxqp.splash.bean.NewUserConfig
import com.galtenor.kxqp.util.AppUtil
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.JsonWrapper
import com.galtenor.kxqp.util.NetUtil
import com.galtenor.kxqp.util.ResUtil
import com.elnovan.wxdk.GameUtil
import com.elnovan.wxdk.R
import com.elnovan.wxdk.ReportSender
import com.elnovan.wxdk.common.SpM
import com.elnovan.wxdk.free.FSU
import com.elnovan.wxdk.settings.HttpClient
import com.elnovan.wxdk.pay.alipay.PU
import com.elnovan.wxdk.settings.CommonDialog as PayDialogUtil
import com.elnovan.wxdk.settings.SpAesStore as SecureIdProvider
import com.elnovan.wxdk.util.LogUtil
import com.elnovan.wxdk.settings.SpAesStore as AES
import org.json.JSONException
import org.json.JSONObject
import java.util.TimeZone

object ShareUtil2 {
    /**
     * Opened lazily by checkOldMan or getNextShowTime, and the first Context passed in serves
     * every later call.
     */
    private var mHelloPrefs: SharedPreferences? = null

    /**
     * Adds only the description to the shared base request; newRequestWithMoney also sets a type.
     */
    @JvmStatic
    fun newRequest(context: Context, des: String?): AppInfoRequest {
        val request = buildAppInfoRequest(context)
        request.setDes(des)
        return request
    }

    @JvmStatic
    fun newRequestWithMoney(context: Context, type: String?, des: String?): AppInfoRequest {
        val request = buildAppInfoRequest(context)
        request.setType(type)
        request.setDes(des)
        return request
    }

    @JvmStatic
    fun buildAppInfoRequest(context: Context): AppInfoRequest {
        val request = AppInfoRequest()
        // ReportSender is initialized before its compVersion and uid are read below.
        GameUtil.getInstance().init(context)
        val sender = ReportSender.getInstance()
        sender.init(context)
        request.setSdkVersion(
            DualaidApkInfoUser.getOTAVersion(context)
                .toString()
        )
        request.setVersionCode(
            DualaidApkInfoUser.getApkVersion(context).toString()
        )
        request.setVersionName(DualaidApkInfoUser.getApkVersionName(context))
        request.setCompVersion(sender.getCompVersion())
        request.setMainVersion(
            DualaidApkInfoUser.getCurrentMainVersion(context).toString()
        )
        request.setMainChannel(DualaidApkInfoUser.getApkMainCh(context).toString())
        request.setSubChannel(DualaidApkInfoUser.getApkSubCh(context).toString())
        request.setUid(sender.getUid())
        request.setRid(SecureIdProvider.getInstance().getRid(context))
        request.setAid(PU.getAid(context))
        // The share code comes from local preferences keyed by the rid, so it is null until one
        // has been stored for that key.
        val shareCode = getShareCode(context)
        request.setShareCode(shareCode)
        return request
    }

    /**
     * Returns a PayResult that keeps its defaults when the reply is empty, lacks an alipay entry,
     * or reports status 0; otherwise it carries the reply's status and type. JSON parse errors
     * propagate, as the method declares Exception.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun queryAlreadyPay(context: Context?): PayResult? {
        val payResult = PayResult()
        GameUtil.getInstance().init(context)
        val sender = ReportSender.getInstance()
        sender.init(context)
        val url = HttpClient.buildUrl(CommonData.CHECK_PAY_URL)
        val json = JsonWrapper(JSONObject())
        json.put("sdkver", DualaidApkInfoUser.getOTAVersion(context))
        json.put("vc", DualaidApkInfoUser.getApkVersion(context))
        json.put("vn", DualaidApkInfoUser.getApkVersionName(context))
        json.put("compver", sender.getCompVersion())
        json.put("mainver", DualaidApkInfoUser.getCurrentMainVersion(context))
        json.put("chid", DualaidApkInfoUser.getApkMainCh(context))
        json.put("subchid", DualaidApkInfoUser.getApkSubCh(context))
        json.put("uid", sender.getUid())
        json.put("aid", PU.getAid(context))
        json.put("new", "1")
        json.put("rid", SecureIdProvider.getInstance().getRid(context))
        json.put("issl", "0")
        val body = json.getJson()
        Log.d("ShareUtil", "queryAlreadyPayForServer: $body")
        // The same SpAesStore that supplies the rid encrypts this body and decrypts the reply.
        val enc = AES.encrypt(body.toString())
        Log.d("ShareUtil", "queryAlreadyPayForServer: $enc")
        Log.d("ShareUtil", "queryAlreadyPayForServer: $url")
        val result = NetUtil.post(url, enc, 15000, 15000)
        Log.d("ShareUtil", "result:_$result")
        if (!TextUtils.isEmpty(result)) {
            val thisISTheString = AES.decrypt(result)
            val jsonObject = JSONObject(thisISTheString)
            if (jsonObject.length() > 0) {
                // The alipay value is itself a JSON string, so it is parsed a second time.
                val ali = jsonObject.optString("alipay")
                if (!TextUtils.isEmpty(ali)) {
                    val aliObj = JSONObject(ali)
                    val status = aliObj.optInt("status")
                    if (status != 0) {
                        val orderType = aliObj.optInt("type")
                        payResult.setOrderType(orderType)
                        payResult.setPayStatus(status)
                    }
                }
            } else {
                Log.d("ShareUtil", "jsonObject is null")
            }
        }
        return payResult
    }

    @JvmStatic
    fun getShareCode(context: Context): String? {
        val uid = SecureIdProvider.getInstance().getRid(context)
        var id: String? = uid
        // A rid equal to the text "null" is treated as empty, so the key becomes plain share_code.
        if (!TextUtils.isEmpty(uid) && TextUtils.equals(uid, "null")) {
            id = ""
        }
        val shareCode = context.getSharedPreferences(
            "alipay",
            Context.MODE_PRIVATE
        ).getString("share_code" + id, null)
        return shareCode
    }

    @JvmStatic
    fun getShareContent(context: Context): String? {
        val content = context.getSharedPreferences(
            "alipay",
            Context.MODE_PRIVATE
        ).getString("share_content", null)
        LogUtil.debug("ShareUtil", "getShareContent: $content")
        return content
    }

    @JvmStatic
    fun isBaiduAdDeleted(context: Context): Boolean {
        val bool = context.getSharedPreferences(
            "alipay",
            Context.MODE_PRIVATE
        ).getBoolean("delete_baidu_ad", false)
        return bool
    }

    /**
     * Returns true with no UI when an IMEI exists: a number other than 0, or non-empty text that
     * fails to parse. An empty IMEI or one equal to 0 shows a one-button dialog, whose button only
     * dismisses it, and returns false.
     */
    @JvmStatic
    fun checkImeiDialog(context: Context): Boolean {
        val jm = AppInfoUtil.getImei(context)
        Log.d("ShareUtil", "imei:$jm")
        if (!TextUtils.isEmpty(jm)) {
            try {
                if (jm.toLong() != 0L) {
                    //获取到imei，不显示设置界面
                    return true
                }
            } catch (e: Exception) {
                return true
            }
        }
        //未获取到imei，显示设置界面
        val reasonStr = ResUtil.getString(context, R.string.open_imei_dialog)
        val message = String.format(reasonStr, ResUtil.getString(context, R.string.app_name))
        val ok = ResUtil.getString(context, R.string.share_register_but)
        val dialog = PayDialogUtil.createDialog(context, message, true, null, ok, object : PayDialogUtil.DialogClickListener {
            override fun onClickLeft(dialog: Dialog) {
            }

            override fun onClickRight(dialog: Dialog) {
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        })
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        // Outside touches do not close the dialog.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
        return false
    }

    /**
     * 某些情况下的老用户，不到两天内广告不显示
     * 广告位id为-1，则只用于私密浏览
     * @param context Context
     * @param position Int
     * @return Boolean
     */
    @JvmStatic
    fun checkOldMan(context: Context, position: Int = -1): Boolean {
        // Users who are not new, or whose stored show time is -1, always get true. For new users
        // the answer depends on how many local midnights have passed since the recorded show time,
        // compared with a day count taken from stored defaults, ad config and style overrides.
        val pos = position.toString()
        // This default is the value stored by setServerControlNewUserDays, or 2 if none was
        // stored.
        var newUserDays = SpM.getInt(context, "app_info", "check_new_user_in_a_few_days", 2)
        var adNewUserConfig: NewUserConfig? = null
        if (position != -1) {
            adNewUserConfig = AdConfigUtil.getAdNewUserConfig(context, position)
        }
        var plat = DualaidApkInfoUser.getTouFangPlatFrom(context)
        var isPrivateAct = false
        LogUtil.debug(
            "ShareUtil",
            "checkOldMan: position = " + position + ", adNewUserConfig = " + adNewUserConfig + ", plat = " + plat + ", " + AdConfigChecker.getStyleInfo()
        )
        if (adNewUserConfig != null) {
            if (TextUtils.isEmpty(plat)) {
                // Config days count the first day, so 1 is subtracted and the result is floored at
                // 0: showDay 3 gives 2, and showDay 0 gives 0. An empty delivery platform uses the
                // plain fields; otherwise the tou-prefixed ones apply.
                newUserDays = Math.max((adNewUserConfig.showDay - 1).toDouble(), 0.0).toInt()
                isPrivateAct = adNewUserConfig.userAct == 1
            } else {
                newUserDays = Math.max((adNewUserConfig.touShowDay - 1).toDouble(), 0.0).toInt()
                isPrivateAct = adNewUserConfig.touUserAct == 1
            }
        }
        if (position != -1) {
            // For real positions, the style checks override the config. The first pair sets 0 days
            // with the activity flag on, and the second sets 0 days with it off.
            if (AdConfigChecker.isKgStyle1() || AdConfigChecker.isJwStyle5()) {
                LogUtil.debug("ShareUtil", "checkOldMan: KG-1 or JW-5")
                newUserDays = 0
                isPrivateAct = true
            } else if (AdConfigChecker.isKgStyle2() || AdConfigChecker.isJwStyle6() || AdConfigChecker.isKgStyle2Variant() || AdConfigChecker.isJwStyle6Variant()) {
                LogUtil.debug("ShareUtil", "checkOldMan: KG-2 or JW-6")
                newUserDays = 0
                isPrivateAct = false
            } else {
                LogUtil.debug("ShareUtil", "checkOldMan: other")
            }
        }
        LogUtil.debug("ShareUtil", "checkOldMan: days = $newUserDays, act = $isPrivateAct")
        if (mHelloPrefs == null) {
            mHelloPrefs = context.getSharedPreferences(
                "hello",
                Context.MODE_PRIVATE
            )
        }
        val newUser: Boolean = DualaidApkInfoUser.checkIsNewUser(context)
        var showTime = mHelloPrefs!!.getLong("show_private_time", 0)
        LogUtil.debug("ShareUtil", "checkOldMan: "
                + "new_usr = " + newUser
                + ", show_private_time = " + showTime + ", "
                + mHelloPrefs!!.getBoolean("old_main_" + pos, false)
                + ", " + isPrivateAct)
        val report1 = AppUtil.checkKsReportDo(context, 1)
        val report2 = AppUtil.checkKsReportDo(context, 2)
        LogUtil.debug("ShareUtil", "checkOldMan: checkKSReportDo1=$report1, $report2")
        val launchSucc = DualaidApkInfoUser.isLaunchAppSuccess(context)
        // The value -1 is a permanent on switch and is checked before new-user status.
        if (showTime == -1L) {
            //一直显示
            return true
        } else if (newUser) {
            // A KS report of either kind plus a successful launch removes the wait.
            if ((report1 || report2) && launchSucc) {
                newUserDays = 0
            }
            LogUtil.debug("ShareUtil", "checkOldMan: days=$newUserDays")
            val now: Long = System.currentTimeMillis()
            // The first check for a new user records now as the start time, so later checks
            // measure from it.
            if (showTime == 0L) {
                //如果显示时间为0，那么重置
                showTime = now
                mHelloPrefs!!.edit().putLong("show_private_time", showTime).apply()
            }
            //天数为0且需要活跃、但启动未成功时，按1天计算
            if (newUserDays == 0 && isPrivateAct && !launchSucc) {
                newUserDays = 1
            }

            //下次时间=下次日期0点的时间+配置的天数
            val sameTime = (TimeZone.getDefault().rawOffset + showTime) % ONE_DAY
            //相差的时刻
            val isBehind = showTime - sameTime + ONE_DAY - showTime
            // sameTime is the local time of day of showTime, and rawOffset ignores daylight
            // saving. isBehind therefore reduces to ONE_DAY minus sameTime, the time left until
            // the next local midnight. Example: with showTime at 18:00 and 2 days, the threshold
            // is 6 h + 24 h = 30 h, so ads start at the second midnight. With 0 days the threshold
            // is at most zero. Because of abs, a clock moved back counts like time forward.
            val dayOffset = (now - showTime).toDouble()
            //时间差大于 相差的时刻+天数 表示开始显示
            val b = Math.abs(dayOffset) > isBehind + (newUserDays - 1) * 1000L * 60 * 60 * 24
            LogUtil.debug("ShareUtil", "checkOldMan: b = $b, position = $position")
            // Only the private-browse check updates BiManager, limiting private browsing while ads
            // are held back.
            if (position == -1) {
                //仅仅是用于私密浏览
                BiManager.setPrivateBrowseLimited(!b)
            }
            return b
        } else {
            return true
        }
    }

    /**
     * Returns the epoch time of the first local midnight after the stored show time, or -1
     * unchanged. Unlike checkOldMan, it adds no configured days.
     */
    @JvmStatic
    fun getNextShowTime(context: Context): Long {
        if (mHelloPrefs == null) {
            mHelloPrefs = context.getSharedPreferences(
                "hello",
                Context.MODE_PRIVATE
            )
        }
        val showTime = mHelloPrefs!!.getLong("show_private_time", 0)
        if (showTime == -1L) {
            return showTime
        }
        val sameTime = (TimeZone.getDefault().rawOffset + showTime) % ONE_DAY
        val isBehind = showTime - sameTime + ONE_DAY
        return isBehind
    }

    /**
     * One day in milliseconds, 86,400,000.
     */
    private const val ONE_DAY: Long = 1000L * 60 * 60 * 24

    /**
     * Stores newUserDays as checkOldMan's default day count. A missing key or -1 leaves the stored
     * value alone, and malformed JSON is printed and ignored.
     */
    @JvmStatic
    fun setServerControlNewUserDays(context: Context?, serverSetting: String) {
        try {
            val days = JSONObject(serverSetting).optInt("newUserDays", -1)
            LogUtil.debug("ShareUtil", "setServerControlNewUserDays: $days")
            if (days != -1) {
                SpM.putInt(
                    context,
                    "app_info",
                    "check_new_user_in_a_few_days",
                    days
                )
            }
        } catch (ignored: JSONException) {
            ignored.printStackTrace()
        }
    }

    /**
     * Builds a comma-separated list of codes and decodes it with a shift of 1.
     */
    @JvmStatic
    fun getDecodedValue(): String {
        val retest =
            "109" + "," + "122" + "," + "109" + "," + "113" + "," + "117" + "," + "116" + "," + "105" + "," + "98" + "," + "115" + "," + "102"
        return decode(retest, 1)
    }

    /**
     * Drops trailing empty tokens and turns each token into the character whose code is the number
     * minus t: "66,67," with t = 1 gives "AB". A non-numeric or empty inner token throws
     * NumberFormatException.
     */
    @JvmStatic
    fun decode(value: String, t: Int): String {
        val stringBuffer = StringBuffer()
        val strings = value.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (str in strings) {
            val realChar = (str.toInt() - t).toChar()
            stringBuffer.append(realChar)
        }
        return stringBuffer.toString()
    }

    /**
     * 如果满足试用条件，则隐藏浮条上显示的试用
     */
    @JvmStatic
    fun shouldHideFreeTrial(context: Context): Boolean {
        // The stored flag short-circuits, so once it is set the trial state is not read again.
        // Trial states 2 and 3 set the flag; other states return false and store nothing.
        if (context.getSharedPreferences(
                "alipay",
                Context.MODE_PRIVATE
            ).getBoolean("hide_free_trial", false)
        ) {
            return true
        }
        val freeStatusManager = FSU.getInstance(context)
        val trialState = freeStatusManager.getTrialState()
        if (trialState == 2 || trialState == 3) {
            setHideFreeTrial(context, true)
            return true
        } else {
            return false
        }
    }

    @JvmStatic
    fun setHideFreeTrial(context: Context, hide: Boolean) {
        // commit writes synchronously, unlike the apply used for show_private_time.
        context.getSharedPreferences(
            "alipay",
            Context.MODE_PRIVATE
        ).edit().putBoolean("hide_free_trial", hide).commit()
    }

    /**
     * Calls checkOldMan with position -1, so for new users it also updates the private-browse
     * limit in BiManager.
     */
    @JvmStatic
    fun isOldMan(context: Context): Boolean {
        return checkOldMan(context)
    }
}
