package com.elnovan.wxdk.settings;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * Whether a desktop shortcut can be added: 0 the launcher takes it, 1 the launcher cannot pin
 * shortcuts, 2 the ROM asks the user for a shortcut permission first (the guide is offered).
 */
public class ShortcutState {
    public static int get() {
        Context context = AppContextHolder.getContext();
        if (context == null || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return 1;
        }
        return RomChecker.isMiui() || RomChecker.isEmui() || RomChecker.isOppo() || RomChecker.isVivo() ? 2 : 0;
    }
}
