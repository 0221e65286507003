/*
 * Formats an epoch timestamp as yyyy.MM.dd.HH:mm:ss in the default time zone, first scaling values
 * that look like seconds up to milliseconds.
 */
package com.android.app.cloud.json;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {
    public static String formatTimestamp(Long timestamp) {
        // 毫秒为13位
        if (13 - timestamp.toString().length() >= 3) {
            timestamp = timestamp * 1000;
        }

        return new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss")
                .format(new Date(timestamp));
    }
}
