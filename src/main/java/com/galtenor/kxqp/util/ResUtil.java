package com.galtenor.kxqp.util;

import com.android.app.util.resource.ResourceUtil;

/**
 * Adds nothing; exists so callers can use ResourceUtil through this name.
 */
public class ResUtil extends ResourceUtil {
}
