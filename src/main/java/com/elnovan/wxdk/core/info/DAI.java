package com.elnovan.wxdk.core.info;

/** SplashManager's name for com.elnovan.wxdk.uuu.info.DAI. */
public class DAI extends com.elnovan.wxdk.uuu.info.DAI {
}
