package com.android.app.content.avds;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Base for native list ads (several ads of one request shown as icons in the app grid).
 */
public abstract class NativeListAvd extends BaseAvd {

    public abstract void applyNativeAd(Context context, AvdCallBack callBack);

    /**
     * Binds the shown view of the ad at the index to the SDK's click and show tracking.
     */
    public abstract void registerForViewInteraction(View view, List<View> clickViews, int index);

    /** Number of ads the request returned. */
    public abstract int getCount();
}
