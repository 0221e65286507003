package com.elnovan.wxdk.settings;

/** A screen whose selection list can be asked to refresh. */
public interface SelectionHost {
    interface SelectionListener {
        void onRefreshRequested();
    }
}
