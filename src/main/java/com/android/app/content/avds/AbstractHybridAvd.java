package com.android.app.content.avds;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Base for hybrid ads: a web page shown by the ad SDK.
 */
public abstract class AbstractHybridAvd extends BaseAvd {

    public AvdsFactory rootFactory;
    protected Context context;
    protected WebCallback callback;

    public AbstractHybridAvd(AvdsFactory rootFactory) {
        this.rootFactory = rootFactory;
        cloneBaseData(rootFactory);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(WebCallback callback) {
        this.callback = callback;
    }

    public abstract void load(Context context, String url, WebCallback callback, ViewGroup container);
}
