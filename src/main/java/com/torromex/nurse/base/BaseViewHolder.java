/*
 * Holds the row view and its view type, then calls initView from the constructor. Field
 * initializers in a subclass run after initView, so they overwrite any values set there.
 */
package com.torromex.nurse.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public View mConvertView;
    public int mViewType;
    public BaseViewHolder(int viewType, @NonNull View itemView) {
        super(itemView);
        this.mConvertView = itemView;
        this.mViewType = viewType;
        initView(viewType, mConvertView);
    }

    protected abstract void initView(int viewType, View viewRoot);

}
