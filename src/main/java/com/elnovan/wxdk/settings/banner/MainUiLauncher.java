package com.elnovan.wxdk.settings.banner;

import android.content.Context;
import android.content.Intent;

import com.elnovan.wxdk.ui.MainActivity;

/** Opens the main screen, carrying over the extras of the intent the caller was started with. */
public class MainUiLauncher {
    public void startMainUI(Context context, Intent from) {
        Intent intent = new Intent(context, MainActivity.class);
        if (from != null && from.getExtras() != null) {
            intent.putExtras(from.getExtras());
        }
        context.startActivity(intent);
    }
}
