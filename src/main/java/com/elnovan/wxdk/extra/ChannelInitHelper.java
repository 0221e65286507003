package com.elnovan.wxdk.extra;

import android.content.Context;

import com.galtenor.kxqp.info.DualaidApkInfoUser;

/** Remembers the channel pair seen at start so a later change of channel can be noticed. */
public class ChannelInitHelper {

    public static void init(Context context) {
        int main = DualaidApkInfoUser.getMainChId(context);
        int sub = DualaidApkInfoUser.getSubChId(context);
        if (DualaidApkInfoUser.getLastMainChId(context) != main || DualaidApkInfoUser.getLastSubChId(context) != sub) {
            DualaidApkInfoUser.setHasChangeChannel(context, true);
            DualaidApkInfoUser.setLastMainChId(context, main);
            DualaidApkInfoUser.setLastSubChId(context, sub);
        }
    }
}
