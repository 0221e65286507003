package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.content.Intent;

/** Service ("gesture_password_service" in ServiceRouter) showing the gesture password page. */
public interface GesturePasswordService {
    /** Opens the gesture password page when one is set; true when it was opened. */
    boolean showIfNeeded(Activity activity, Intent intent, boolean launch, int from);
}
