package com.elnovan.wxdk.ad.banner;

/** A parent view that tells whether its child must be scrolled into view. */
public interface ScrollableParent {
    boolean needsScroll();
}
