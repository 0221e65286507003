package com.android.packages;

/**
 * Adds nothing; exists so callers can use com.android.pkg.PackageUtil through this name.
 */
public class PackageUtil extends com.android.pkg.PackageUtil {
}
