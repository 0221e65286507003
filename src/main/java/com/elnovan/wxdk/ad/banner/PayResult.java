package com.elnovan.wxdk.ad.banner;

/** The server's answer to ShareUtil2.queryAlreadyPay: pay status (0 = unpaid) and order type. */
public class PayResult {
    private int payStatus;
    private int orderType;

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public int getOrderType() {
        return orderType;
    }
}
