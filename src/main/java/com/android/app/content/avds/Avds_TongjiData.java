package com.android.app.content.avds;

/**
 * Statistics data of one ad request: ad type (1 native, 4 splash, 7 hybrid, 8 reward), the
 * supplying platform and the ad ids used.
 */
public class Avds_TongjiData {

    public int type;
    public int supplier;
    public String bannerId;
    public String splashId;

    public Avds_TongjiData(int type, int supplier) {
        this.type = type;
        this.supplier = supplier;
    }

    @Override
    public String toString() {
        return "Avds_TongjiData{type=" + type + ", supplier=" + supplier + ", bannerId='" + bannerId
                + "', splashId='" + splashId + "'}";
    }
}
