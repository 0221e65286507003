package com.mibelor.multiaid.support;

/** Told when the main window gains focus. */
public interface WindowFocusListener {
    void onWindowFocused();
}
