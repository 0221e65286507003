package com.android.app.content.avds;

/**
 * Native ad shown as an icon tile in the "gourd" grid slot.
 */
public abstract class GourdAvd extends NativeAvd {

    public GourdAvd(AvdsFactory rootFactory) {
        super(rootFactory);
    }
}
