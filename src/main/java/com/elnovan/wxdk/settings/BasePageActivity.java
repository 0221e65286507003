package com.elnovan.wxdk.settings;

import android.os.Build;
import android.view.View;

/** Base of the plain content pages. */
public class BasePageActivity extends BaseActivity {

    /** Dark status-bar icons on a light bar when light is true. */
    public void setWindowLightMode(boolean light) {
        if (Build.VERSION.SDK_INT < 23) return;
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
