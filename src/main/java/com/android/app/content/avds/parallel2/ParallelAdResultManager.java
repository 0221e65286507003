/*
 * Abstract AdThreadBase subclass that holds the results gathered from several ParallelAdManager
 * instances, keeps those managers both in a list and in a string-keyed map, and keeps a map from
 * platform to index.
 */
package com.android.app.content.avds.parallel2;

import android.os.Handler;

import com.android.app.content.avds.loader.AdThreadBase;
import com.galtenor.kxqp.splash.bean.ParellelAdResultBean;

import java.util.List;
import java.util.Map;

public abstract class ParallelAdResultManager<T> extends AdThreadBase<T> {

    /**
     * 保存请求到的各个广告结果
     */
    public List<ParellelAdResultBean.AdResult> adResults;

    public List<ParallelAdManager<T>> managers;
    public Map<String, ParallelAdManager<T>> managerMap;
    public Map<Integer, Integer> platIndexMap;

    /**
     * Tears down in this order: base destroy, then pending handler2 work, then each manager; after
     * that every collection is emptied and loaded is set. All of these fields must be assigned
     * beforehand, or the call throws NullPointerException.
     */
    @Override
    public void destroy() {
        log("destroy: " + adResults.size() + ", logicPlatCount = " + adIndex);
        super.destroy();
        handler2.removeCallbacksAndMessages(null);
        for (ParallelAdManager<T> manager : managers) {
            manager.destroy();
        }
        managerMap.clear();
        managers.clear();
        adResults.clear();
        loaded = true;
        platIndexMap.clear();
    }


    public Handler handler2;
}
