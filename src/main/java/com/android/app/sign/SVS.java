package com.android.app.sign;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.elnovan.wxdk.settings.AppContextHolder;

import java.util.Arrays;

/**
 * Signature check: a package passes when it is signed with the same certificates as this app.
 */
public class SVS {

    public static class Result {
        public final boolean passed;

        Result(boolean passed) {
            this.passed = passed;
        }
    }

    public static Result verify(PackageInfo pkgInfo, String reason) {
        boolean passed = false;
        try {
            PackageInfo own = AppContextHolder.getContext().getPackageManager().getPackageInfo(
                    AppContextHolder.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] theirs = pkgInfo == null ? null : pkgInfo.signatures;
            passed = theirs != null && theirs.length > 0 && Arrays.equals(own.signatures, theirs);
        } catch (Exception e) {
            Log.e("SVS", "verify " + reason + ": " + e);
        }
        return new Result(passed);
    }
}
