package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elnovan.wxdk.R;
import com.elnovan.wxdk.settings.StatisticBeanBuilder;

/** The privacy agreement dialog (and the "are you sure" dialog after a refusal). */
public class AgreementDialogHelper {
    private static AlertDialog showing;

    public interface Listener {
        void onLeftClick();

        void onRightClick();
    }

    public void show(Context context, Listener listener, DialogInterface.OnKeyListener keyListener) {
        open(context, R.string.agreement_message, listener, keyListener);
    }

    public void showRetainDialog(Context context, Listener listener) {
        open(context, R.string.agreement_retain_message, listener, null);
    }

    public void dismiss() {
        if (showing != null) {
            showing.dismiss();
            showing = null;
        }
    }

    /** True while an agreement dialog of this activity is on screen. */
    public static boolean isDialogShowing(Activity activity) {
        return showing != null && showing.isShowing() && showing.getOwnerActivity() == activity;
    }

    /** Counts a dialog event in the statistics: {@code name} under event {@code code}. */
    public static void reportEvent(Context context, String name, int code, int count) {
        StatisticBeanBuilder.create().begin().setCode(code).setLabel(name).setType(count).upload(context);
    }

    private void open(Context context, int message, Listener listener, DialogInterface.OnKeyListener keyListener) {
        dismiss();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.agreement_title)
                .setMessage(message)
                .setCancelable(false)
                .setOnKeyListener(keyListener)
                .setNegativeButton(R.string.agreement_disagree, (d, w) -> listener.onLeftClick())
                .setPositiveButton(R.string.agreement_agree, (d, w) -> listener.onRightClick())
                .create();
        if (context instanceof Activity) {
            dialog.setOwnerActivity((Activity) context);
        }
        showing = dialog;
        dialog.show();
    }
}
