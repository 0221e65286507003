package com.elnovan.wxdk.common.adapter;

import android.content.Context;

import com.elnovan.wxdk.ad.banner.CommonRecyclerAdapter;

import java.util.List;

/**
 * Adds nothing; exists so callers can use CommonRecyclerAdapter through this name.
 */
public abstract class BaseRecyclerAdapter<T> extends CommonRecyclerAdapter<T> {
    public BaseRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }
}
