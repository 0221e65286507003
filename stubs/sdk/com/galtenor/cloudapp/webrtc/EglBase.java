// Stand-in for the WebRTC Android SDK (fork repackaged as com.galtenor.cloudapp.webrtc), not served by Maven.
package com.galtenor.cloudapp.webrtc;

public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
