package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Fills a JSONObject without checked exceptions (a value JSON cannot hold is left out). */
public class JsonWrapper {
    private final JSONObject json;

    public JsonWrapper(JSONObject json) {
        this.json = json;
    }

    public JsonWrapper put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONObject getJson() {
        return json;
    }
}
