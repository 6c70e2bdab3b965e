/*
 * Base row holder that stores the row view and its view type, then calls initView from its
 * constructor so that subclasses look up their child views once per inflated row.
 */
package cn.com.torromex.mobile.shield.sdk.base;

import android.view.View;

/**
 * 描述：ViewHolder
 *
 *
 */
public abstract class BaseViewHolder {

    public View mConvertView;
    public int mViewType;

    public BaseViewHolder(int viewType, View convertView) {
        mConvertView = convertView;
        mViewType = viewType;
        //初始化View的控件，或对控件进行设置
        initView(mViewType, mConvertView);
    }

    /**
     * 初始化View
     *
     * @param viewType
     * @param convertView
     */
    protected abstract void initView(int viewType, View convertView);
}
