// Stand-in for the native crash handler SDK (com.github.nativehandler): no native code runs here, so there is nothing to hook.
package com.github.nativehandler;

import android.content.Context;

public class noi95eq22jyys {
    private static final noi95eq22jyys INSTANCE = new noi95eq22jyys();

    public static noi95eq22jyys a() {
        return INSTANCE;
    }

    public void a(Context context) {
    }
}
