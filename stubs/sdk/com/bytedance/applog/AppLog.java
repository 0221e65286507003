// Stand-in for ByteDance AppLog (com.bytedance.applog.AppLog): keeps ids, header, profile, the A/B config and the events it is given, in memory.
package com.bytedance.applog;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLog {
    /** Every event given to onEventV3, as {"event": name, "params": {...}}, in order (read from other threads too). */
    public static final List<JSONObject> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static final List<IDataObserver> observers = new ArrayList<>();
    private static final JSONObject custom = new JSONObject();
    private static final JSONObject profile = new JSONObject();
    private static String did, iid, ssid, userUniqueId;
    private static JSONObject abConfig;

    public static synchronized void addDataObserver(IDataObserver observer) {
        observers.add(observer);
    }

    /** Gives this install its ids (made here, as no AppLog server is reached) and tells the observers. */
    public static void register() {
        List<IDataObserver> list;
        synchronized (AppLog.class) {
            if (did == null) {
                did = UUID.randomUUID().toString();
                iid = UUID.randomUUID().toString();
                ssid = UUID.randomUUID().toString();
            }
            list = new ArrayList<>(observers);
        }
        for (IDataObserver o : list) {
            o.onIdLoaded(did, iid, ssid);
            o.onRemoteAbConfigGet(false, abConfig());
        }
    }

    /** The A/B config the AppLog server gives: what a test set, or for a run -Dapplog.abConfig (JSON); else empty. */
    private static synchronized JSONObject abConfig() {
        if (abConfig == null) {
            try {
                abConfig = new JSONObject(System.getProperty("applog.abConfig", "{}"));
            } catch (JSONException e) {
                abConfig = new JSONObject();
            }
        }
        return abConfig;
    }

    /** A new A/B config from the server: kept, and the observers told, as the SDK does. */
    public static void setAbConfig(JSONObject config) {
        List<IDataObserver> list;
        synchronized (AppLog.class) {
            abConfig = config;
            list = new ArrayList<>(observers);
        }
        for (IDataObserver o : list) {
            o.onRemoteAbConfigGet(true, config);
        }
    }

    public static void start() {
        Log.d("AppLog", "start: did=" + did);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getAbConfig(String key, T defaultValue) {
        Object value = abConfig().opt(key);
        if (value == null) return defaultValue;
        return (T) (defaultValue instanceof String ? String.valueOf(value) : value);
    }

    public static synchronized JSONObject getHeader() {
        JSONObject header = new JSONObject();
        try {
            header.put("custom", new JSONObject(custom.toString())).putOpt("device_id", did)
                    .putOpt("install_id", iid).putOpt("ssid", ssid).putOpt("user_unique_id", userUniqueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return header;
    }

    public static synchronized void setHeaderInfo(HashMap<String, Object> info) {
        for (Map.Entry<String, Object> e : info.entrySet()) {
            try {
                custom.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static synchronized void removeHeaderInfo(String key) {
        custom.remove(key);
    }

    public static synchronized void profileSet(JSONObject params) {
        for (java.util.Iterator<String> it = params.keys(); it.hasNext(); ) {
            String k = it.next();
            try {
                profile.put(k, params.get(k));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized void profileUnset(String key) {
        profile.remove(key);
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void onEventV3(String event) {
        onEventV3(event, null);
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        JSONObject e = new JSONObject();
        try {
            e.put("event", event).put("params", params == null ? new JSONObject() : new JSONObject(params.toString()));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        EVENTS.add(e);
        Log.d("AppLog", "onEventV3: " + e);
    }
}
