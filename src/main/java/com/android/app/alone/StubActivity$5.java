package com.android.app.alone;

import android.app.Dialog;

import com.elnovan.wxdk.settings.CommonDialog;

/**
 * Left only closes the dialog. Right calls d() even when the dialog is already gone.
 */
class StubActivity$5 implements CommonDialog.DialogClickListener {
    final StubActivity activity;

    StubActivity$5(StubActivity stubActivity) {
        this.activity = stubActivity;
    }

    @Override // com.elnovan.wxdk.settings.CommonDialog.DialogClickListener
    public void onClickLeft(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override // com.elnovan.wxdk.settings.CommonDialog.DialogClickListener
    public void onClickRight(Dialog dialog) {
        this.activity.d();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
