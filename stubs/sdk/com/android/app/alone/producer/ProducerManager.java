// Stand-in for the clone engine's producer registry (a host-program part, not rebuilt).
package com.android.app.alone.producer;

import com.elnovan.wxdk.settings.AppContextHolder;

public class ProducerManager {
    private static final ProducerManager INSTANCE = new ProducerManager();

    public static ProducerManager getInstance() {
        return INSTANCE;
    }

    public Producer getProducer(String pkg) {
        return new Producer(AppContextHolder.getContext(), pkg);
    }
}
