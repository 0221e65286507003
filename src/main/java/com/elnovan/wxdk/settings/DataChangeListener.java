package com.elnovan.wxdk.settings;

/** Told when the app grid's data changes. */
public interface DataChangeListener {
}
