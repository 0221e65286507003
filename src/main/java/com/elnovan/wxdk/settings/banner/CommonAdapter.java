package com.elnovan.wxdk.settings.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elnovan.wxdk.ad.banner.IconViewHolder;

import java.util.List;

/** A RecyclerView adapter of one item layout over a list; subclasses bind the items. */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<IconViewHolder> {
    protected final Context mContext;
    private final int layoutId;
    protected List<T> mDatas;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.layoutId = layoutId;
        this.mDatas = datas;
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void upDateData(List<T> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }
}
