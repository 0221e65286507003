package com.galtenor.kxqp.splash.bean;

/**
 * Ad price setting kept by AdNewConfigUtil.
 */
public class AdPriceBean {
}
