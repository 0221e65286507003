package com.android.app.alone;

import com.elnovan.wxdk.settings.LoginCheck;
import com.elnovan.wxdk.pay.alipay.PU;

/**
 * Login check result: on success the payment check decides between c() and access$7700; a failure
 * always goes to access$7700.
 */
class StubActivity$4 implements LoginCheck.Callback {
    final StubActivity activity;

    StubActivity$4(StubActivity stubActivity) {
        this.activity = stubActivity;
    }

    @Override // com.elnovan.wxdk.settings.LoginCheck.Callback
    public void onSuccess(String fromPage) {
        if (PU.isFreePay(this.activity, true)) {
            this.activity.c();
        } else {
            StubActivity.access$7700(this.activity, true);
        }
    }

    @Override // com.elnovan.wxdk.settings.LoginCheck.Callback
    public void onFailure(String fromPage) {
        StubActivity.access$7700(this.activity, true);
    }

    @Override // com.elnovan.wxdk.settings.LoginCheck.Callback
    public void onCancel() {
        StubActivity.access$8200(this.activity);
    }
}
