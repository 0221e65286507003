package com.elnovan.wxdk.settings.banner;

import android.content.Context;
import android.content.Intent;

import com.elnovan.wxdk.ui.MainActivity;

/** Opens the main screen, carrying over the extras of the intent the caller was started with; one under the caller comes back to the top. */
public class MainUiLauncher {
    public void startMainUI(Context context, Intent from) {
        Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (from != null && from.getExtras() != null) {
            intent.putExtras(from.getExtras());
        }
        context.startActivity(intent);
    }
}
