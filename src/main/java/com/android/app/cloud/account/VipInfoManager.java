/*
 * Lazily created singleton holding the user's VIP record, read once from encrypted entries in the
 * CLOUD_USER_INFO preferences when the instance is built. Callers receive the result of
 * VipInfo.copy rather than the cached field, and isVip answers from the cached flag. Nothing here
 * reloads the record, so values written to those preferences after construction are not seen by
 * this instance.
 */
package com.android.app.cloud.account;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.app.cloud.data.VipInfo;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.elnovan.wxdk.settings.SpAesStore;

public class VipInfoManager {
    private static volatile VipInfoManager instance;

    private Application application;
    /**
     * Set only in the constructor, so it is non-null for the life of the singleton.
     */
    private VipInfo vipInfo;

    private VipInfoManager() {
        application = AppContextHolder.getApplication();

        vipInfo = loadVipInfo();
    }

    public static VipInfoManager getInstance() {
        if (instance == null) {
            synchronized (VipInfoManager.class) {
                if (instance == null) {
                    instance = new VipInfoManager();
                }
            }
        }
        return instance;
    }

    public VipInfo getVipInfo() {
        // Hands out vipInfo.copy() rather than the field itself.
        return vipInfo.copy();
    }

    private VipInfo loadVipInfo() {
        VipInfo info = new VipInfo();
        SharedPreferences sp = application.getSharedPreferences(
                "CLOUD_USER_INFO", Context.MODE_PRIVATE);
        SpAesStore spAes = SpAesStore.getInstance();
        info.vipState = spAes.getInt(sp, "USER_VIP_STATE");
        info.vipEndTime = spAes.getLong(sp, "USER_VIP_END_TIME");
        info.curTime = spAes.getLong(sp, "CUR_TIME");
        info.vipType = spAes.getInt(sp, "USER_VIP_TYPE");
        info.vipFlag = spAes.getInt(sp, "USER_VIP_FLAG");
        info.dirId = spAes.getInt(sp, "USER_VIP_DIR_ID");
        // 目录 id 固定为该值
        return info;
    }

    public boolean isVip() {
        // True only when the stored flag equals 4; the VIP type field is not consulted here.
        return vipInfo.vipFlag == 4;
    }

}
