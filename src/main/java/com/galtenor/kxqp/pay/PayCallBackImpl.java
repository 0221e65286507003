package com.galtenor.kxqp.pay;

/** Told when a payment ends: result code, pay result text, extra info and the order id. */
public class PayCallBackImpl {
    public void onPayFinish(int code, String payType, Object info, String orderId) {
    }

    /** The numeric form: result code, pay status and the order id. */
    public void onPayFinish(int code, int status, String orderId) {
    }
}
