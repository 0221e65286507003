package com.elnovan.wxdk.settings;

import android.content.Context;

/**
 * One shared loading dialog: create it for a context (on any thread), show it with a message and
 * dismiss it on the UI thread. The dialog itself is built by the first show for that context.
 */
public class LoadingDialog {
    private static final LoadingDialog INSTANCE = new LoadingDialog();
    private Context context;
    private com.android.app.cloud.dialog.LoadingDialog dialog;
    private Context dialogContext;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public void create(Context context) {
        this.context = context;
    }

    public void init(Context context) {
        create(context);
    }

    public void setContext(Context context) {
        create(context);
    }

    /** Shows the dialog with the message resource (0 keeps the default text). */
    public void show(int msgRes) {
        if (context == null) return;
        if (dialog == null || dialogContext != context) {
            dismiss();
            dialog = new com.android.app.cloud.dialog.LoadingDialog(context);
            dialogContext = context;
        }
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
