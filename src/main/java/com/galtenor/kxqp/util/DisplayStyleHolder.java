package com.galtenor.kxqp.util;

/** The home display style chosen at startup, for this process. */
public class DisplayStyleHolder {
    private static int style;

    public static void setStyle(int displayStyle) {
        style = displayStyle;
    }
}
