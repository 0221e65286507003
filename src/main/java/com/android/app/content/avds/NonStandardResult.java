package com.android.app.content.avds;

import android.view.View;

import com.galtenor.kxqp.splash.bean.NonStandardBean;

/**
 * What one page of a non-standard slot shows: its config entry and its view.
 */
public class NonStandardResult {

    public NonStandardBean nonStandardBean;
    public View view;

    public NonStandardResult(NonStandardBean nonStandardBean, View view) {
        this.nonStandardBean = nonStandardBean;
        this.view = view;
    }
}
