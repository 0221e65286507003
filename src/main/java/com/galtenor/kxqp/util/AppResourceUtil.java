/*
 * Adds nothing to ResourceUtil; it only gives it this package's name.
 */
package com.galtenor.kxqp.util;

import com.android.app.util.resource.ResourceUtil;

public class AppResourceUtil extends ResourceUtil {
}
