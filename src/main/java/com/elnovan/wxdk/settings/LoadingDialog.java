package com.elnovan.wxdk.settings;

import android.content.Context;

/**
 * One shared loading dialog: create it for a context, show it with a message, dismiss it.
 */
public class LoadingDialog {
    private static final LoadingDialog INSTANCE = new LoadingDialog();
    private com.android.app.cloud.dialog.LoadingDialog dialog;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public void create(Context context) {
        dismiss();
        dialog = new com.android.app.cloud.dialog.LoadingDialog(context);
    }

    public void init(Context context) {
        create(context);
    }

    public void setContext(Context context) {
        create(context);
    }

    /** Shows the dialog with the message resource (0 keeps the default text). */
    public void show(int msgRes) {
        if (dialog == null) return;
        if (msgRes != 0) dialog.setTitle(dialog.getContext().getString(msgRes));
        if (!dialog.isShowing()) dialog.show();
    }

    public void setMessage(int msgRes) {
        show(msgRes);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
