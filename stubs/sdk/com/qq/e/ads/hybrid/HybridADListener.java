// Stand-in for the GDT SDK hybrid page listener com.qq.e.ads.hybrid.HybridADListener.
package com.qq.e.ads.hybrid;

import com.qq.e.comm.util.AdError;

public interface HybridADListener {
    void onPageShow();

    void onLoadFinished();

    void onClose();

    void onError(AdError adError);
}
