package com.android.app.cloud.zmcaplayer.client;

import android.location.Location;
import android.os.SystemClock;

/** Produces a fix each call that walks slowly away from a starting location. */
public class LocationMock {
    private final Location base;
    private int step;

    public LocationMock(Location base) {
        this.base = new Location(base);
    }

    public Location nextLocation() {
        Location next = new Location(base);
        step++;
        next.setLatitude(base.getLatitude() + step * 0.00001);
        next.setLongitude(base.getLongitude() + step * 0.00001);
        next.setTime(System.currentTimeMillis());
        next.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return next;
    }
}
