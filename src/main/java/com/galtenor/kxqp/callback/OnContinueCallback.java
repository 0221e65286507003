/*
 * Declares a callback that is invoked when a flow should continue.
 */
package com.galtenor.kxqp.callback;

public interface OnContinueCallback {
    /**
     * 继续
     */
    void onContinue();
}
