package com.elnovan.wxdk.settings;

/** Whether the long-press menu leaves out "add to desktop". */
public class ShortcutPolicy {
    /** Hidden when the launcher cannot pin shortcuts at all. */
    public static boolean isAddIconHidden() {
        return ShortcutState.get() == 1;
    }
}
