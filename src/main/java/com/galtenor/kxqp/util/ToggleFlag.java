/*
 * Holds a one-shot global flag: getState is true after the first toggleState call, and false again
 * from the second call on.
 */
package com.galtenor.kxqp.util;

/**
 * 用来存储全局标志
 */
public class ToggleFlag {
    private static Boolean state;

    /**
     * 第一次调用时置为true，之后的调用都置为false
     */
    public static void toggleState() {
        if (state == null) {
            state = true;
        } else {
            state = false;
        }
    }

    public static boolean getState() {
        return state != null && state;
    }
}
