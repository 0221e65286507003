package com.android.app.cloud.data;

public class CloudProduct {
    public static class CloudOrderInfo {
        public String orderType;
        public String orderId;
        public String orderTitle;
        public String orderSubTitle;
        public String orderCurrentPrice;
        public boolean checked;
    }
}
