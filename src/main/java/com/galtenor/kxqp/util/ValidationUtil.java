/*
 * Provides a guard that throws for null or empty arguments. It also checks whether a package name,
 * minus its last four characters, appears in a list of competing packages kept as JSON in shared
 * preferences.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ValidationUtil {

    /**
     * 参数非空校验
     */
    public static void requireNotEmpty(Object obj, String message) {
        // Every check below throws IllegalArgumentException with "<message> must be specified". A
        // whitespace-only String counts as empty, and any other object type passes.
        if (obj == null) {
            throw new IllegalArgumentException(message + " must be specified");
        }

        if (obj instanceof String && obj.toString().trim().length() == 0) {
            throw new IllegalArgumentException(message + " must be specified");
        }

        Class<?> clazz = obj.getClass();
        if (clazz.isArray() && Array.getLength(obj) == 0) {
            throw new IllegalArgumentException(message + " must be specified");
        }

        if (obj instanceof Collection<?> && ((Collection<?>) obj).isEmpty()) {
            throw new IllegalArgumentException(message + " must be specified");
        }

        if (obj instanceof Map<?, ?> && ((Map<?, ?>) obj).isEmpty()) {
            throw new IllegalArgumentException(message + " must be specified");
        }
    }

    public static boolean isCompetingPackage(String pkgName, Context context) {

        boolean isCompetingExist = false;
        List<String> mCompetingPkgsList = new ArrayList<>();

        // From API 11 up, MODE_MULTI_PROCESS is used so that values written by other processes are
        // read again.
        SharedPreferences pref = context.getSharedPreferences("competingList", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String CompetingJin = pref.getString("competingPkgNameList", "");

        if (!TextUtils.isEmpty(CompetingJin)) {
            try {
                JSONObject CompetingObject = new JSONObject(CompetingJin);
                if (CompetingObject.length() > 0) {
                    // Entries are read under the keys "1" to "n", where n is the object's size.
                    // Example: {"1":"a","2":"b"} gives [a, b]. A missing key throws and is caught,
                    // and the result stays false.
                    for (int k = 1; k <= CompetingObject.length(); k++) {
                        mCompetingPkgsList.add(CompetingObject.getString("" + k));
                    }
                }

                // The last four characters of pkgName are cut before matching, so "abcdefgh" is
                // looked up as "abcd". A name shorter than four characters, or a null one, throws;
                // the exception is caught, and the result is false.
                if (mCompetingPkgsList.size() > 0 && mCompetingPkgsList.contains(pkgName.substring(0, pkgName.length() - 4))) {
                    isCompetingExist = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isCompetingExist;
    }
}
