package com.galtenor.kxqp.pay;

import android.content.Context;

import com.galtenor.kxqp.share.ShareUtil;

/** The pay channels the app offers, by the type numbers the server and the pay pages use. */
public class PayType {
    public static final int ALIPAY = 1;
    public static final int WECHAT = 5;

    /** The channel's name, or "unavailable" when the channel cannot be used on this device. */
    public static String getPayByType(Context context, int type) {
        switch (type) {
            case ALIPAY:
                return "alipay";
            case WECHAT:
                return ShareUtil.getWXAppSupportAPI(context) > 0 ? "wechat" : "wechat unavailable";
            default:
                return "unknown " + type;
        }
    }
}
