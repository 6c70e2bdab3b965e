/*
 * Abstract adapter for list widgets such as ListView that keeps items of type T in a mutable list
 * and builds rows through subclass hooks. getView inflates the layout that getLayoutId picks for
 * the row's view type and asks bindHoler for a holder, which it caches in the view tag. It then
 * calls convert for every row, new or recycled. The data methods edit the list in place and call
 * notifyDataSetChanged so the widget redraws. The click listener is only stored here, and nothing
 * in this class calls it.
 */
package cn.com.torromex.mobile.shield.sdk.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：BaseAdapter
 *
 * @param <T>
 * @param <H>
 */
public abstract class BaseAdapter<T, H extends BaseViewHolder> extends android.widget.BaseAdapter{
    /**
     * Backing list: when the two-argument constructor gets a non-empty list it keeps that same
     * object, so edits made through either reference are shared.
     */
    protected List<T> list;
    protected Context mContext;
    public OnItemClickListener<T> mOnItemClickListener;//条目的点击事件

    /**
     * 创建一个空数据的adapter
     *
     * @param context
     */
    public BaseAdapter(Context context) {
        this(context, null);
    }

    /**
     * 创建adapter
     *
     * @param context
     * @param list    adapter的数据
     */
    public BaseAdapter(Context context, List<T> list) {
        if (null != context)
            mContext = context;
        // A null or empty list is replaced by a new ArrayList, so the adapter always starts with a
        // list it can modify.
        if (null == list || list.isEmpty())
            this.list = new ArrayList<>();
        else
            this.list = list;
    }

    /**
     * 获取itemView的布局Id
     * 1.需要考虑多视图：根据viewType来判断
     *
     * @param viewType
     * @return
     */
    public abstract int getLayoutId(int viewType);

    /**
     * 绑定ViewHolder的数据
     *
     * @param position
     * @param item
     */
    protected abstract void convert(H holder, int position, T item);

    /**
     * 绑定到holder当中去
     * 思考：
     * 1、ViewHolder是否需要 认为类型：是的（why），如果不加type ，不同的item布局，就无法加载；
     *
     * @param viewType
     * @param convertView
     * @return
     */
    public abstract H bindHoler(int viewType, View convertView);

    /**
     * 多视图问题
     * 默认为0，0-N
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Keeps the platform default of 0 for every row; a subclass with several layouts overrides
        // this and must also make getViewTypeCount return the matching count.
        return super.getItemViewType(position);
    }

    /**
     * 刷新数据
     *
     * @param data once set，will be clear，and then addAll
     */
    public void setData(List<T> data) {
        //清空
        if (this.list == null) {       
            this.list = new ArrayList<>();
        } else {
            // If the caller passes the adapter's own list, clear would also empty data, so a copy
            // is taken first.
            if (data == list)
                data = new ArrayList<>(data);
            list.clear();
        }
        if (data != null && !data.isEmpty())
            //在添加
            list.addAll(data);
        // Called even when data is null or empty, so the widget redraws as an empty list.
        notifyDataSetChanged();
    }


    /**
     * 获取内存里数据
     *
     * @return
     */
    public List<T> getData() {
        return list;
    }

    /**
     * 新增数据
     *
     * @param data
     */
    public void addData(List<T> data) {
        if (null == list) {
            list = new ArrayList<>();
        }
        // Unlike setData, there is no null check on data, so addAll throws NullPointerException
        // for null.
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 添加单个数据
     *
     * @param t
     */
    public void addData(T t) {
        if (null == list) {
            list = new ArrayList<>();
        }
        list.add(t);
            notifyDataSetChanged();
    }

    /**
     * 删除n条数据
     *
     * @param data
     */
    public void remove(List<T> data) {
        // Does nothing, and skips the redraw, when either list is null or empty; removeAll drops
        // every element equal to any element of data.
        if (null != list && !list.isEmpty() && null != data && !data.isEmpty()) {
            list.removeAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除一个条数据
     *
     * @param t
     */
    public void remove(T t) {
        if (null != list && !list.isEmpty() && null != t) {
            // Removes only the first element equal to t; because t has the generic type T,
            // remove(Object) is called, never remove(int).
            list.remove(t);
            notifyDataSetChanged();
        }
    }

    /**
     * 清空当前数据源
     */
    public void clear() {
        if (null != list && !list.isEmpty()) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 单独刷新某一条数据
     *
     * @param t
     * @param position
     */
    public void notifyItemChanged(T t, int position) {
        // Replaces the element at position by removing and then inserting at the same index;
        // position must be within 0..size-1, or an IndexOutOfBoundsException is thrown, and the
        // whole list is redrawn.
        list.remove(position);//删除
        list.add(position, t);//添加

        //刷新数据
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * 给条目添加点击事件
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder = null;
        // A null convertView means no recycled row is available, so a new row is inflated with
        // attachToRoot false and its holder is stored as the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getLayoutId(getItemViewType(position)), parent, false);
            holder = bindHoler(getItemViewType(position), convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses its cached holder; this works only because the widget hands
            // back views of the same view type.
            holder = (BaseViewHolder) convertView.getTag();
        }
        // convert runs for both new and recycled rows, so it must set every child view to avoid
        // showing stale content.
        convert((H) holder, position, getItem(position));
        return convertView;
    }
}
