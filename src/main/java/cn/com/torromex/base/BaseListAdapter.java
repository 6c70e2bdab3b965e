/*
 * Generic ListView adapter that keeps its items in one mutable list and binds them through view
 * holders created by subclasses. getView inflates a row from getLayoutId for the item's view type
 * and creates its holder with bindHoler. It stores that holder as the row's tag, reuses the tag
 * when the row is recycled, and then hands holder, position and item to convert. The mutating
 * methods edit the list in place and then call notifyDataSetChanged.
 */
package cn.com.torromex.base;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T, H extends BaseViewHolder> extends BaseAdapter {

    protected Context mContext;//上下文
    protected List<T> list;//数据源

    public BaseListAdapter(Context context) {
        this(context, null);
    }

    /**
     * A null or empty list is replaced with a new ArrayList; a non-empty one is kept by reference,
     * so later edits through the adapter also change the caller's list.
     */
    public BaseListAdapter(Context context, List<T> list) {
        if (context != null) {
            mContext = context;
        }
        if (list == null || list.isEmpty()) {
            this.list = new ArrayList<>();
        } else {
            this.list = list;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H mHodler;
        if (convertView == null) {
            View view = LayoutInflater.from(mContext).inflate(getLayoutId(getItemViewType(position)), parent, false);
            mHodler = bindHoler(getItemViewType(position), view);
            view.setTag(mHodler);
            convertView = view;
        } else {
            mHodler = (H) convertView.getTag();
        }
        try {
            // Any exception thrown while binding is logged, and the row keeps whatever content
            // the recycled view already had.
            convert(mHodler, position, getItem(position));
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "convert failed at position " + position, e);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        //在实现多种ItemView时需复写该方法，做多种样式判断，来加载各自布局并进行数据处理
        return super.getItemViewType(position);
    }

    /**
     * 设置新的集合数据
     *
     * @param list
     */
    public void setData(List<T> list) {
        // Passing the adapter's own list would empty the source on clear, so it is copied first:
        // with list == this.list holding [a, b], the copy keeps [a, b] and those items are added
        // back.
        if (list != null && list == this.list) {
            list = new ArrayList<>(list);
        }
        if (this.list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list.clear();
        }
        // With a null or empty argument the adapter ends up empty.
        if (list != null && !list.isEmpty()) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 返回数据
     *
     * @return
     */
    public List<T> getData() {
        return this.list;
    }

    /**
     * 增加List<T>数据集合
     *
     * @param list
     */
    public void addData(List<T> list) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        // The argument must be non-null, since addAll throws NullPointerException on null.
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 增加单个Bean数据
     *
     * @param bean
     */
    public void addData(T bean) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        this.list.add(bean);
        notifyDataSetChanged();
    }

    /**
     * 删除List<T>数据集合
     *
     * @param group
     */
    public void remove(List<T> group) {
        if (this.list != null && !this.list.isEmpty() && group != null && !group.isEmpty()) {
            // Matches by equals and removes every element equal to one in group.
            this.list.removeAll(group);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除单个Bean数据
     *
     * @param bean
     */
    public void remove(T bean) {
        if (this.list != null && !this.list.isEmpty() && bean != null) {
            this.list.remove(bean);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (this.list != null && !this.list.isEmpty()) {
            this.list.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 刷新某条
     *
     * @param bean
     * @param position
     */
    public void notifyItemChanged(T bean, int position) {
        // position must be in 0..size-1; the item there is replaced and the whole list is
        // refreshed.
        list.remove(position);
        list.add(position, bean);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Only stored by this class; no method here calls it.
     */
    public OnItemClickListener<T> mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are added or removed before a
        // row.
        return position;
    }

    public abstract H bindHoler(int viewType, View view);

    public abstract int getLayoutId(int viewType);

    protected abstract void convert(H holder, int position, T bean);
}
