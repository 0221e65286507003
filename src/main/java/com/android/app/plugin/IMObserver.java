package com.android.app.plugin;

import java.util.Map;

/** Watches a messaging app's events; each event goes to the one listener set last. */
public class IMObserver {

    public interface Listener {
        void onEvent(String name, Map params);
    }

    private Listener mListener;

    public void setMLisenter(Listener listener) {
        mListener = listener;
    }
}
