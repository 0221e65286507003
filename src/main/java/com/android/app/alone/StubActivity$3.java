package com.android.app.alone;

import android.app.Dialog;

import com.elnovan.wxdk.settings.CommonDialog;

/**
 * Dismisses the dialog and runs the action bound to the clicked button.
 */
class StubActivity$3 implements CommonDialog.DialogClickListener {
    /**
     * Either action may be null; the click then only dismisses the dialog.
     */
    final Runnable leftAction;
    final Runnable rightAction;

    StubActivity$3(Runnable runnable, Runnable runnable2) {
        this.leftAction = runnable;
        this.rightAction = runnable2;
    }

    @Override // com.elnovan.wxdk.settings.CommonDialog.DialogClickListener
    public void onClickLeft(Dialog dialog) {
        // An action runs only if the dialog was still showing, so a repeated click after dismissal
        // does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (this.leftAction != null) {
                this.leftAction.run();
            }
        }
    }

    @Override // com.elnovan.wxdk.settings.CommonDialog.DialogClickListener
    public void onClickRight(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (this.rightAction != null) {
                this.rightAction.run();
            }
        }
    }
}
