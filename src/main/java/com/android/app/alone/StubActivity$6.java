package com.android.app.alone;

import android.app.Dialog;
import android.content.Intent;

import com.elnovan.wxdk.settings.LoginActivity;
import com.elnovan.wxdk.settings.CommonDialog;

/**
 * Left closes the dialog and finishes the activity, but only if the dialog was still showing.
 * Right calls access$7700 and opens login whatever the dialog state.
 */
class StubActivity$6 implements CommonDialog.DialogClickListener {
    final StubActivity activity;

    StubActivity$6(StubActivity stubActivity) {
        this.activity = stubActivity;
    }

    @Override // com.elnovan.wxdk.settings.CommonDialog.DialogClickListener
    public void onClickLeft(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            this.activity.finish();
        }
    }

    @Override // com.elnovan.wxdk.settings.CommonDialog.DialogClickListener
    public void onClickRight(Dialog dialog) {
        StubActivity.access$7700(this.activity, true);
        this.activity.startActivity(new Intent(this.activity, LoginActivity.class));
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
