package com.android.app.cloud.data;

public class VipInfo {
    public int vipState;
    public long vipEndTime;
    public long curTime;
    public int vipType;
    public int vipFlag;
    public int dirId;

    public VipInfo copy() {
        VipInfo info = new VipInfo();
        info.vipState = vipState;
        info.vipEndTime = vipEndTime;
        info.curTime = curTime;
        info.vipType = vipType;
        info.vipFlag = vipFlag;
        info.dirId = dirId;
        return info;
    }
}
