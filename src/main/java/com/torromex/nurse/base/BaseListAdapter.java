/*
 * Base ListView adapter with the same list handling as BaseAdapter. getView inflates a row only
 * when the list gives no view to reuse, stores the holder in the view's tag, and reads it back on
 * later calls. convert then fills the row for each position, and every mutator ends with
 * notifyDataSetChanged because the adapter has no per-row refresh.
 */
package com.torromex.nurse.base;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T, H extends BaseViewHolder> extends android.widget.BaseAdapter {

    protected Context mContext;
    protected List<T> list;
    public OnItemClickListener<T> mOnItemClickListener;

    public BaseListAdapter(Context mContext) {
        this(mContext, null);
    }

    /**
     * A non-empty list is kept by reference, so changes made here also show in the caller's list.
     * A null or empty list becomes a new ArrayList.
     */
    public BaseListAdapter(Context mContext, List<T> list) {
        if (mContext != null) {
            this.mContext = mContext;
        }
        if (list != null && !list.isEmpty()) {
            this.list = list;
        } else {
            this.list = new ArrayList<>();
        }
    }


    public abstract int getLayoutId(int viewType);
    public abstract H bindHoler(int viewType, View viewRoot);
    protected abstract void convert(H holder, int position, T t);

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        H holder;
        if (view == null) {
            // Uses the constructor context with no fallback, so a null context fails here.
            view = LayoutInflater.from(mContext).inflate(getLayoutId(getItemViewType(position)), parent, false);
            holder = bindHoler(getItemViewType(position), view);
            view.setTag(holder);
        }else{
            // A reused view holds the holder set on it when it was created; with several view
            // types, each recycled view must match its type.
            holder = (H)view.getTag();
        }
        // Any exception thrown in convert is logged and the row is returned as it is.
        try {
            convert(holder, position, getItem(position));
        }catch(Exception e){
            Log.e(getClass().getSimpleName(), "convert failed at position " + position, e);
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setData(List<T> list) {
        if (list != null && list == this.list) {
            // Copies the list when it is the adapter's own list, so clear() does not empty the
            // source before addAll.
            list = new ArrayList<>(list);
        }
        if (this.list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list.clear();
        }
        if (list != null && !list.isEmpty()) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Does the same work as setData.
     */
    public void setListData(List<T> list) {
        if (list != null && list == this.list) {
            list = new ArrayList<>(list);
        }
        if (this.list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list.clear();
        }
        if (list != null && !list.isEmpty()) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }


    public List<T> getData() {
        return list;
    }

    public void addData(List<T> list) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        // A null argument throws a NullPointerException here.
        this.list.addAll(list);
        notifyDataSetChanged();//刷新会导致动画的丢失
    }

    public void addData(T t) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(t);
        notifyDataSetChanged();
    }

    public void remove(List<T> list) {
        if (this.list != null && !this.list.isEmpty()) {
            if (list != null && !list.isEmpty()) {
                this.list.removeAll(list);
                notifyDataSetChanged();
            }
        }
    }

    public void remove(T t) {
        if (list != null && !list.isEmpty()) {
            if (t != null) {
                this.list.remove(t);
                notifyDataSetChanged();
            }
        }
    }

    public void clear() {
        if (list != null && !list.isEmpty()) {
            this.list.clear();
            notifyDataSetChanged();
        }
    }

    public void notifyItemChanged(T t, int position) {
        list.remove(position);
        list.add(position, t);
        // The item is replaced in place, but the whole list is refreshed because
        // android.widget.BaseAdapter has no single-row notify.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }
}
