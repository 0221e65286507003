/*
 * Holds the shared state of one ad loader. The name, type, slot and code tag every log line.
 * destroy() shuts down the loader's own handler and each handler kept in handlerMap by removing
 * their queued work and quitting their loopers.
 */
package com.android.app.content.avds.loader;

import android.os.Handler;

import com.elnovan.wxdk.util.LogUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdThreadBase<T> {
    public String adName;
    public Handler handler;
    public int adIndex;
    public String adSlot;
    public String adCode;
    public boolean loaded;
    //保存每个广告的handler
    private Map<Handler, Object> handlerMap = new ConcurrentHashMap<>();

    /**
     * Writes only when debug logging is on, under a tag joining name, type, slot and code, e.g.
     * "n-t-s-c".
     */
    public void log(String log) {
        if (LogUtil.isDebug) {
            LogUtil.debug(adName + "-" + getAdType() + "-" + adSlot + "-" + adCode, log);
        }
    }

    public abstract String getAdType();

    public void destroy() {
        log("destroy: " + this);
        destroyHandler();
    }

    /**
     * 销毁{@link #handler}以及所有广告handler
     */
    private void destroyHandler() {
        log("destoryAllHandler: ");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // Pending messages were just removed, so quitSafely only stops the looper after any
            // message that is already running.
            handler.getLooper().quitSafely();
        }
        destroyAllAdHandlers();
    }

    /**
     * 退出所有广告handler的looper并清空
     */
    private void destroyAllAdHandlers() {
        log("destroyAllAdHandler: ");
        Set<Handler> keys = handlerMap.keySet();
        for (Handler adHandler: keys) {
            adHandler.removeCallbacksAndMessages(null);
            adHandler.getLooper().quitSafely();
        }
        handlerMap.clear();
    }
}
