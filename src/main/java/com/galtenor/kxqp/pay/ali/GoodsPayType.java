package com.galtenor.kxqp.pay.ali;

/** The goods pay-type config from the server, kept as JSON in prefs "alipay". */
public class GoodsPayType {
}
