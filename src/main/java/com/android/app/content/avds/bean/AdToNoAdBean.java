package com.android.app.content.avds.bean;

/**
 * The server branch of the "ad to no ad" offer the user is in.
 */
public class AdToNoAdBean {

    private String tag;

    public String getTag() {
        return tag;
    }
}
