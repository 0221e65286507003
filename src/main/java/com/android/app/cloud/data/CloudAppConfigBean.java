package com.android.app.cloud.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 云多开的槽位列表
 */
public class CloudAppConfigBean {
    private List<CloudUidAppListBean> list = new ArrayList<>();
    private int maxUid;

    public List<CloudUidAppListBean> getList() {
        return list;
    }

    public int getMaxUid() {
        return maxUid;
    }

    public void setMaxUid(int maxUid) {
        this.maxUid = maxUid;
    }
}
