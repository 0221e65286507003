package com.elnovan.wxdk.ad.banner;

public interface UidListener {
    void onUidChanged(int uid);
}
