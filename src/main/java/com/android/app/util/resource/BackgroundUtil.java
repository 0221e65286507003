package com.android.app.util.resource;

import com.galtenor.kxqp.util.ViewUtil;

/**
 * Adds nothing; exists so callers can use ViewUtil.setBgDrawable through this name.
 */
public class BackgroundUtil extends ViewUtil {
}
