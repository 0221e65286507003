/*
 * Reports whether the running Android API level is 21 or higher.
 */
package com.android.photo_picker.album;

import android.os.Build;

public class SdkVersion {

	/**
	 * From {@link Build.VERSION_CODES#LOLLIPOP}
	 */
	static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= 21;
	}
}
