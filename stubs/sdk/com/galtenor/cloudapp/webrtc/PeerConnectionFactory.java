// Stand-in for the WebRTC Android SDK (fork repackaged as com.galtenor.cloudapp.webrtc), not served by Maven.
package com.galtenor.cloudapp.webrtc;

public class PeerConnectionFactory {
    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
    }
}
