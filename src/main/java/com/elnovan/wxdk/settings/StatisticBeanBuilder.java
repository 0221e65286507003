package com.elnovan.wxdk.settings;

import android.content.Context;

import com.example.bytedancebi.BiReport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects one statistic row (code/status/type/tag ...) and sends it as a BI event.
 */
public class StatisticBeanBuilder {
    private static final StatisticBeanBuilder INSTANCE = new StatisticBeanBuilder();
    private JSONObject data = new JSONObject();

    public static StatisticBeanBuilder create() {
        return new StatisticBeanBuilder();
    }

    public static StatisticBeanBuilder obtain() {
        return new StatisticBeanBuilder();
    }

    public static StatisticBeanBuilder getInstance() {
        return INSTANCE;
    }

    public StatisticBeanBuilder newBuilder() {
        return new StatisticBeanBuilder();
    }

    public StatisticBeanBuilder begin() {
        return reset();
    }

    public StatisticBeanBuilder init() {
        return reset();
    }

    public StatisticBeanBuilder reset() {
        data = new JSONObject();
        return this;
    }

    public StatisticBeanBuilder build() {
        return this;
    }

    public StatisticBeanBuilder buildEvent() {
        return this;
    }

    private StatisticBeanBuilder put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public StatisticBeanBuilder setCode(int code) { return put("code", code); }
    public StatisticBeanBuilder setStatus(int status) { return put("status", status); }
    public StatisticBeanBuilder setType(int type) { return put("type", type); }
    public StatisticBeanBuilder setLevel(int level) { return put("level", level); }
    public StatisticBeanBuilder setLabel(String label) { return put("label", label); }
    public StatisticBeanBuilder setTag(String tag) { return put("tag", tag); }
    public StatisticBeanBuilder setStep(int step) { return put("step", step); }
    public StatisticBeanBuilder setPlat(int plat) { return put("plat", plat); }
    public StatisticBeanBuilder setPath(int path) { return put("path", path); }
    public StatisticBeanBuilder setData(String value) { return put("data", value); }
    public StatisticBeanBuilder setAction(int action) { return put("action", action); }
    public StatisticBeanBuilder setAdPlat(int adPlat) { return put("adPlat", adPlat); }
    public StatisticBeanBuilder setPosition(int position) { return put("position", position); }
    public StatisticBeanBuilder setParams(String params) { return put("params", params); }
    public StatisticBeanBuilder setEventId(int id) { return put("eventId", id); }
    public StatisticBeanBuilder setSource(int source) { return put("source", source); }
    public StatisticBeanBuilder action(int action) { return setAction(action); }
    public StatisticBeanBuilder adPlat(int adPlat) { return setAdPlat(adPlat); }
    public StatisticBeanBuilder platId(int platId) { return put("platId", platId); }
    public StatisticBeanBuilder data(String value) { return setData(value); }

    public StatisticBeanBuilder typeDisplay() { return setType(1); }
    public StatisticBeanBuilder typeClick() { return setType(2); }
    public StatisticBeanBuilder typeRecommend() { return setType(3); }
    public StatisticBeanBuilder typeNewYear() { return setType(4); }
    public StatisticBeanBuilder typeWa() { return setType(5); }
    public StatisticBeanBuilder typeDialogShow() { return setType(6); }
    public StatisticBeanBuilder typeDialogConfirm() { return setType(7); }

    /** Sends the row now. */
    public void uploadImmediate(Context context) {
        BiReport.createFromJson(data.toString()).apply("da_statistic");
    }

    public void uploadNow(Context context) { uploadImmediate(context); }
    public void reportNow(Context context) { uploadImmediate(context); }
    public void upload(Context context) { uploadImmediate(context); }
    public void report(Context context) { uploadImmediate(context); }
    public void send(Context context) { uploadImmediate(context); }
}
