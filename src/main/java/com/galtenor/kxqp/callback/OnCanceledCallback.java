/*
 * Declares a callback that is invoked when something is canceled.
 */
package com.galtenor.kxqp.callback;

public interface OnCanceledCallback {

    /**
     * 取消时的回调
     */
    void onCanceled();

}
