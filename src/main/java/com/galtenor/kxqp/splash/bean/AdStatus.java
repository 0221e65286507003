package com.galtenor.kxqp.splash.bean;

/**
 * Load status of an ad bean.
 */
public enum AdStatus {
    OUTTIME
}
