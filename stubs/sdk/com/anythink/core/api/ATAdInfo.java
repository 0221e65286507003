// Stand-in for the TopOn SDK ad info com.anythink.core.api.ATAdInfo.
package com.anythink.core.api;

public class ATAdInfo {
    private static final double ECPM_CENT = 100;
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public double getEcpm(ATAdConst.CURRENCY currency) {
        return currency == ATAdConst.CURRENCY.RMB_CENT ? ECPM_CENT : ECPM_CENT / 100;
    }

    public int getNetworkFirmId() {
        return 0;
    }

    public String getEcpmLevel() {
        return "1";
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + ", ecpm=" + ECPM_CENT + "}";
    }
}
