/*
 * Measures round-trip delay to a host by running the system ping command once and reading the
 * average from its summary line. Returns -1 for an empty host. Returns 1000.0 when no average is
 * found or the command throws.
 */
package com.android.app.cloud.json;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PingUtils {
    public static double getPingDelay(String host) {
        if (TextUtils.isEmpty(host)) return -1;
        String avgDelay = null;
        try {
            // Sends one packet with a 1 second deadline; the host is concatenated into the command
            // string.
            Process p = Runtime.getRuntime().exec(
                    "ping -c 1 -w 1 " + host);

            InputStreamReader r = new InputStreamReader(p.getInputStream());
            BufferedReader in = new BufferedReader(r);
            String l;

            // Reads output to the end; if several lines contain avg, the last one's value is kept.
            while ((l = in.readLine()) != null) {
                if (l.contains("avg")) {
                    avgDelay = parseAvgDelay(l);
                }
            }
            if (!TextUtils.isEmpty(avgDelay)) {
                // A non-numeric value throws NumberFormatException, which is caught below and
                // mapped to 1000.0.
                return Double.parseDouble(avgDelay);
            }
            return 1000.0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PingUtil", "getPingDelayInMilliSeconds: error when ping ip: " + host
                    + " e: " + e.getMessage());
        }
        return 1000.0;
    }

    /**
     * Pairs the slash-separated names before '=' with the slash-separated values after it.
     * Example: "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms" gives names [rtt min, avg, max, mdev ]
     * and values [= 1.2, 3.4, 5.6, 0.7 ms], so avg at index 1 yields 3.4.
     */
    private static String parseAvgDelay(String l) {
        int index = l.indexOf("=");
        // No '=' or one at the very start means the line is not a summary line.
        if (index <= 0) {
            return null;
        }

        String title = l.substring(0, index);
        String delay = l.substring(index);
        String[] titles = title.split("/");
        String[] delays = delay.split("/");
        for (int i = 0; i < titles.length; i++) {
            String titS = titles[i];
            if (TextUtils.equals(titS, "avg")) {
                if (delays.length > i) {
                    return delays[i];
                }
                return null;
            }
        }

        return null;
    }
}
