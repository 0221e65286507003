package com.android.app.cloud.data;

import java.util.List;

/**
 * 服务端下发的云空间（槽位）状态
 */
public class VipStatusInfo {
    public List<ListDTO> list;
    public Integer serverTime;
    public int c_rid;

    public static class ListDTO {
        public int spaceId;
        public int endTime;
        public int spaceAttr;
        public int dirId;
        public int vipFlag;
        public String vipFlagDesc;
        public String storageSize;
        /** 1: the slot's video comes over WebRTC. */
        public int webRtc;
    }
}
