/*
 * Callback pair for a two-sided choice, one method per side.
 */
package com.elnovan.wxdk.ad.banner;

public interface DualClickListener {
    void onLeftClick();
    void onRightClick();
}
