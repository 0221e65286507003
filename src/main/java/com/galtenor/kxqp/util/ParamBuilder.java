package com.galtenor.kxqp.util;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects statistic parameters and gives them out as a JSON object string. */
public class ParamBuilder {
    private final Map<String, Object> params = new LinkedHashMap<>();

    /** A fresh builder. */
    public static ParamBuilder create() {
        return new ParamBuilder();
    }

    public static ParamBuilder obtain() {
        return create();
    }

    public static ParamBuilder getInstance() {
        return create();
    }

    public ParamBuilder newBuilder() {
        return create();
    }

    /** Clears what was put so far. */
    public ParamBuilder begin() {
        params.clear();
        return this;
    }

    public ParamBuilder init() {
        return begin();
    }

    public ParamBuilder reset() {
        return begin();
    }

    public ParamBuilder with(String adId) {
        return put("adId", adId);
    }

    public ParamBuilder put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public String build() {
        return new JSONObject(params).toString();
    }

    public String toJson() {
        return build();
    }
}
