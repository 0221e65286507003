package com.elnovan.wxdk.settings;

/** Outcome of asking the user to log in. */
public interface LoginCheck {
    interface Callback {
        void onSuccess(String fromPage);

        void onFailure(String fromPage);

        void onCancel();
    }
}
