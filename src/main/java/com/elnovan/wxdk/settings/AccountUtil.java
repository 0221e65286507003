package com.elnovan.wxdk.settings;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.alone.AloneManager;
import com.elnovan.wxdk.pay.alipay.PU;
import com.elnovan.wxdk.state.AppStateUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

/** The account and membership state a clone's launch is gated on. */
public class AccountUtil {
    /** True when this app runs as an installed independent clone (a mirror). */
    public static boolean isMirrorInstalled(Context context) {
        return AloneManager.INSTANCE.isAlone();
    }

    /**
     * Whether the user must log in first: never when logged in; overseas always; at home only when
     * the device has no UUID (with checkDevice), as the cloud pay gate decides.
     */
    public static boolean needsLogin(Context context, boolean checkDevice) {
        if (SpAesStore.getInstance().isLoggedIn(context)) {
            return false;
        }
        return AppStateUtil.isOverseas(context)
                || (checkDevice && TextUtils.isEmpty(DualaidApkInfoUser.getDeviceUuid(context)));
    }

    /** A VIP; with orPaid also one who paid. */
    public static boolean isMember(Context context, boolean orPaid) {
        return PU.isVip(context) || (orPaid && PU.hasPaid(context));
    }

    /** In a running free trial; with orVip also a VIP. */
    public static boolean isTrialMember(Context context, boolean orVip) {
        return PU.isFreePay(context, orVip);
    }

    public static boolean isAdFree(Context context) {
        return ActivityCheck.isAdFree(context) || PU.isPaidUser(context);
    }
}
