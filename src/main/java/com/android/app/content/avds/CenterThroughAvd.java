package com.android.app.content.avds;

/**
 * Native ad shown in the "through" (center banner) slot.
 */
public abstract class CenterThroughAvd extends NativeAvd {

    public CenterThroughAvd(AvdsFactory rootFactory) {
        super(rootFactory);
    }
}
