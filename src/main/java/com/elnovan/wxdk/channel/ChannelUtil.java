package com.elnovan.wxdk.channel;

/** Sub channels 1000 and above are the special (partner) channels. */
public class ChannelUtil {

    public static boolean isSpecialSubChannel(int subChId) {
        return subChId >= 1000;
    }
}
