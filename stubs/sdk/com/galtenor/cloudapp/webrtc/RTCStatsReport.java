// Stand-in for the WebRTC Android SDK (fork repackaged as com.galtenor.cloudapp.webrtc), not served by Maven.
package com.galtenor.cloudapp.webrtc;

import java.util.Map;

public class RTCStatsReport {
    private final Map<String, RTCStats> statsMap;

    public RTCStatsReport(Map<String, RTCStats> statsMap) {
        this.statsMap = statsMap;
    }

    public Map<String, RTCStats> getStatsMap() {
        return statsMap;
    }
}
