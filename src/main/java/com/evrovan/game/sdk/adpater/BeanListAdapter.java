/*
 * Shows one row per item of a caller's list: every row is inflated from one layout found by name,
 * and the subclass's onBind fills it from the item at that position. The list is held as given, so
 * its current size and contents are what the adapter shows.
 */
package com.evrovan.game.sdk.adpater;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.game.common.utils.ResUtils;

import java.util.List;

/**
 * 一行一个 bean 的列表：按布局名生成行，由子类填充
 */
abstract class BeanListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    private List<? extends T> mList;
    private String mLayoutName;

    BeanListAdapter(Context context, List<? extends T> list, String layoutName) {
        mContext = context;
        mList = list;
        mLayoutName = layoutName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(ResUtils.getLayoutId(mContext, mLayoutName), parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough;
        // subclasses reach the row only through itemView.
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBind(holder.itemView, mList.get(position));
    }

    protected abstract void onBind(View itemView, T bean);

    /**
     * The id is looked up by name on every call, and that view must be a TextView or the cast
     * fails.
     */
    protected void setText(View itemView, String idName, CharSequence text) {
        ((TextView) itemView.findViewById(ResUtils.getId(mContext, idName))).setText(text);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
