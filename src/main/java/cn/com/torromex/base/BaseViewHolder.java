/*
 * Holder base that records its row view and view type, then calls initView from the constructor,
 * before any subclass field initializers have run.
 */
package cn.com.torromex.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public View mConvertView;
    public int mViewType;

    public BaseViewHolder(int viewType, View itemView) {
        super(itemView);
        this.mConvertView = itemView;
        this.mViewType = viewType;
        initView(viewType, itemView);
    }

    /**
     * 初始化控件，控件findviewbyid ，设置tag等操作，见名知义
     */
    protected abstract void initView(int viewType, View itemView);
}
