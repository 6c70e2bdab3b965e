/*
 * RecyclerView adapter over a list it holds. Subclasses supply a layout id per view type, the
 * holder, and the binding done in convert. The mutators edit the list in place and then refresh
 * the whole view, except notifyItemChanged(T, int). A non-empty list given to the constructor is
 * stored by reference, so later edits here also change the caller's list.
 */
package cn.com.torromex.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <T> 表示的是数据
 * @param <H> 表示的是Holer
 */
public abstract class BaseAdapter<T, H extends BaseViewHolder> extends RecyclerView.Adapter<H> {
    /**
     * May stay null; onCreateViewHolder then inflates with the parent's context.
     */
    protected Context mContext;

    protected List<T> list;
    //   添加点击事件
    public OnItemClickListener<T> mOnItemClickListener;

    public BaseAdapter(Context mContext) {
        this(mContext, null);
    }

    public BaseAdapter(Context mContext, List<T> list) {
        if (mContext != null) {
            this.mContext = mContext;
        }
        // A null or empty list is replaced by a new ArrayList, so an empty list from the caller is
        // not shared.
        if (list == null || list.isEmpty()) {
            this.list = new ArrayList<>();
        } else {
            this.list = list;
        }
    }

    @NonNull
    @Override
    public H onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // If neither context is available, view stays null and is passed to bindHoler as is.
        View view = null;
        if (mContext != null) {
            view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        } else if (parent.getContext() != null) {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        }

        return bindHoler(viewType, view);
    }

    @Override
    public void onBindViewHolder(@NonNull H holder, int position) {
        convert(holder, position, list.get(position));
    }

    /**
     * 表示绑定的是那一层
     *
     * @param position
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * 表示重新设置新的数据
     *
     * @param list
     */
    public void setData(List<T> list) {
        // With the same reference, clearing first would also empty the source before addAll, so
        // this only notifies.
        if (list != null && list == this.list) {
            notifyDataSetChanged();
            return;
        }
        if (this.list == null) {
            this.list = new ArrayList<>();
        } else {
            // Clears in place; if the stored list is the caller's list from the constructor, that
            // list is emptied too.
            this.list.clear();
        }
        if (list != null && !list.isEmpty()) {
            this.list.addAll(list);
        }

        notifyDataSetChanged();

    }

    /**
     * 获取列表
     */
    public List<T> getData(){
        return this.list;
    }

    /**
     * 添加
     *
     * @param list
     */
    public void addData(List<T> list) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }

        // Unlike setData, a null argument throws NullPointerException from addAll.
        this.list.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * 添加
     */
    public void addData(T data) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }

        this.list.add(data);

        notifyDataSetChanged();
    }


    /**
     * 删除集合 传一个 这个集合要删除的集合
     * @param list
     */
    public void remove(List<T> list){
        if (this.list != null && !this.list.isEmpty() && list != null && !list.isEmpty()){
            // Removes every element equal to any element of the argument.
            this.list.removeAll(list);
            notifyDataSetChanged();
        }

    }

    /**
     * 删除数据
     * @param data
     */
    public void remove(T data){
        if (this.list != null && !this.list.isEmpty() && data != null ){
            // Removes only the first element equal to data.
            this.list.remove(data);
            notifyDataSetChanged();
        }

    }

    /**
     * 表示清楚所有的
     */
    public void clear(){
        if (list != null && !list.isEmpty()) {
            list.clear();

            notifyDataSetChanged();
        }
    }

    /**
     * 替换某个位置的数据并刷新该Item
     */
    public void notifyItemChanged(T data,int position){
        // position must be within 0..size-1, or remove throws IndexOutOfBoundsException.
        this.list.remove(position);
        this.list.add(position,data);
        notifyItemChanged(position,position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null.
        return list == null ? 0 : list.size();
    }

    /**
     * 获取子item的Holer
     */
    public abstract H bindHoler(int viewType, View view);


    /**
     * 显示的的控件
     *
     * @param holer
     * @param position
     * @param data
     */
    protected abstract void convert(H holer, int position, T data);

    /**
     * 表示获取itemd 的Id
     *
     * @param viewType
     */
    public abstract int getLayoutId(int viewType);

    public void setOnItemClickListener(OnItemClickListener<T> listener){
        // Only stored; nothing in this class invokes it.
        this.mOnItemClickListener = listener;
    }

}
