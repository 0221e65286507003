// Stand-in for the TopOn SDK revenue listener com.anythink.core.api.ATAdRevenueListener.
package com.anythink.core.api;

public interface ATAdRevenueListener {
    void onAdRevenuePaid(ATAdInfo adInfo);
}
