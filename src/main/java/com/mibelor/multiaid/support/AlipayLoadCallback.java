package com.mibelor.multiaid.support;

import android.util.Log;

/** Run when the Alipay jar has been loaded. */
public class AlipayLoadCallback implements Runnable {
    @Override
    public void run() {
        Log.d("AlipayLoadCallback", "alipay jar loaded");
    }
}
