package com.android.app.content.avds.config;

import com.android.app.content.avds.adcontrol.AdControlManager;

/**
 * Ad positions as numbers (1 main ... 9 no-shake) and as the keys the ad server uses.
 */
public class AdPositionHelper {

    private static final String[] KEYS = {"", "main", "app", "short", "home", "switch", "cache", "pool", "notify", "noshake"};

    public static String toPositionKey(int position) {
        return position > 0 && position < KEYS.length ? KEYS[position] : String.valueOf(position);
    }

    public static String getPositionKey(int position) {
        return toPositionKey(position);
    }

    /**
     * The position number of a key; 0 when unknown.
     */
    public static int getPositionValue(String key) {
        for (int i = 1; i < KEYS.length; i++) {
            if (KEYS[i].equals(key)) {
                return i;
            }
        }
        return 0;
    }

    public static int toPosition(String key) {
        return getPositionValue(key);
    }

    /** A slot number is already the position number. */
    public static int toAdPosition(int slot) {
        return slot;
    }

    public static String getPositionName(String key) {
        return AdControlManager.INSTANCE.getPositionName(getPositionValue(key));
    }
}
