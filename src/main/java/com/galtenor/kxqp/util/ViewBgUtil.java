package com.galtenor.kxqp.util;

/**
 * Adds nothing; exists so callers can use ViewUtil.setBgDrawable through this name.
 */
public class ViewBgUtil extends ViewUtil {
}
