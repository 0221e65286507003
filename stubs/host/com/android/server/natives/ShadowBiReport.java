// Stand-in for the native library behind com.example.bytedancebi.BiReport (not in the tree): putKey stores into
// the event's params, and the static native forms hand on to their Kotlin twins.
package com.android.server.natives;

import com.example.bytedancebi.BiReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(BiReport.class)
public class ShadowBiReport {
    @RealObject
    private BiReport real;

    private BiReport put(String key, Object value) {
        try {
            real.getJsonObject().put(key, value);
        } catch (JSONException ignored) {
        }
        return real;
    }

    @Implementation
    protected static BiReport builder() {
        return BiReport.create();
    }

    @Implementation
    protected static BiReport builder(String json) {
        return BiReport.createFromJson(json);
    }

    @Implementation
    protected static void setAgreePrivcy(boolean agree) {
        BiReport.setAgreePrivcy2(agree);
    }

    @Implementation
    protected static void setFromPush(boolean fromPush) {
        BiReport.setFromPush2(fromPush);
    }

    @Implementation
    protected BiReport putKey(String key, boolean value) {
        return put(key, value);
    }

    @Implementation
    protected BiReport putKey(String key, int value) {
        return put(key, value);
    }

    @Implementation
    protected BiReport putKey(String key, long value) {
        return put(key, value);
    }

    @Implementation
    protected BiReport putKey(String key, float value) {
        return put(key, value);
    }

    @Implementation
    protected BiReport putKey(String key, String value) {
        return put(key, value);
    }

    @Implementation
    protected BiReport putKey(String key, JSONArray value) {
        return put(key, value);
    }
}
