/*
 * Base RecyclerView adapter that keeps a list of items and leaves layout choice, holder creation
 * and binding to subclasses through getLayoutId, bindHoler and convert. onBindViewHolder passes
 * each position's item to convert. The mutators change the list and then call
 * notifyDataSetChanged; notifyItemChanged(T, int) is the only one that refreshes a single row.
 */
package com.torromex.nurse.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T, H extends BaseViewHolder> extends RecyclerView.Adapter<H>  {

    public abstract int getLayoutId(int viewType);

    public abstract H bindHoler(int viewType, View view);

    protected abstract void convert(H holder, int position, T t);

    protected Context mContext;
    protected List<T> list;
    public OnItemClickListener<T> mOnItemClickListener;

    public BaseAdapter(Context mContext) {
        this(mContext, null);
    }

    /**
     * A non-empty list is kept by reference, so changes made through this adapter also change the
     * caller's list. A null or empty list is replaced by a new ArrayList.
     */
    public BaseAdapter(Context mContext, List<T> list) {
        if (mContext != null) {
            this.mContext = mContext;
        }
        if (list != null && !list.isEmpty()) {
            this.list = list;
        } else {
            this.list = new ArrayList<>();
        }
    }

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        View cv = null;
        if (this.mContext != null) {
            // The constructor context comes first, and the parent's context is the fallback when
            // none was given. attachToRoot is false, so RecyclerView adds the row itself.
            cv = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        } else
        if (parent.getContext() != null) {
            cv = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        }
        return bindHoler(viewType, cv);
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        convert(holder, position, list.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setData(List<T> list) {
        // Copies the list when it is the adapter's own list. Otherwise clear() would empty the
        // source before addAll, and the adapter would end up empty.
        if (list != null && list == this.list) {
            list = new ArrayList<>(list);
        }
        if (this.list == null) {
            this.list = new ArrayList<>();
        } else
            this.list.clear();
        if (list != null && !list.isEmpty()) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 获取itemData中的数据
     * @return
     */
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
                // Removes only the first element equal to t, by equals.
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
        // Replaces the item in place: remove then add at the same index keeps the size and order.
        // Example: in [a,b,c] with position 1 and x, the list becomes [a,x,c].
        list.remove(position);
        list.add(position, t);
        // Resolves to RecyclerView's notifyItemChanged(int, Object), with the boxed position
        // passed as the payload.
        notifyItemChanged(position, position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }
}
