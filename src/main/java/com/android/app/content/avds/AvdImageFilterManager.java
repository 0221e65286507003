package com.android.app.content.avds;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the banner pages from repeating one ad: remembers the text of each banner ad shown
 * since the last refresh.
 */
public class AvdImageFilterManager {

    private static final AvdImageFilterManager INSTANCE = new AvdImageFilterManager();

    private final Set<String> mBannerTexts = new HashSet<>();

    public static AvdImageFilterManager getInstance() {
        return INSTANCE;
    }

    /**
     * True when a banner with this text was already taken; otherwise remembers it and returns
     * false.
     */
    public synchronized boolean containForBanner(String text) {
        return text != null && !mBannerTexts.add(text);
    }

    public synchronized void cleanBannerList() {
        mBannerTexts.clear();
    }
}
