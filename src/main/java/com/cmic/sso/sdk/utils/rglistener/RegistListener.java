/*
 * Holds one shared instance, created when Holder is first used, whose loginAuthMap links string
 * keys to CustomInterface callbacks; add replaces any callback already under that key, and get
 * returns that live map itself.
 */
package com.cmic.sso.sdk.utils.rglistener;

import java.util.HashMap;

public  class RegistListener {
    HashMap<String, CustomInterface> loginAuthMap = new HashMap<>();
    HashMap<String, CustomInterface> authMap = new HashMap<>();

    private RegistListener() {
    }

    public static RegistListener getInstance() {
        return Holder.INSTANCE;
    }

    public static class Holder {
        public static final RegistListener INSTANCE = new RegistListener();
    }


    public void add(String msg, CustomInterface cs) {
        loginAuthMap.put(msg, cs);
    }

    public HashMap<String, CustomInterface> get() {
        return loginAuthMap;
    }

    public void init(){

    }
}
