package com.elnovan.wxdk.settings.banner;

/** Ad manager of the app grid; the grid only keeps a reference to it. */
public class AdManager {
}
