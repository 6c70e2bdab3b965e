/*
 * Keeps all of SourceDataDetailsAdapter's binding and swaps only the row layout, to
 * adapter_source_details.
 */
package com.torromex.nurse.adapter;

import android.content.Context;

import com.torromex.nurse.R;

/**
 * 原始数据详情（键值对）列表：与 SourceDataDetailsAdapter 相同，行布局为左键右值
 */
public class SourceDetailsAdapter extends SourceDataDetailsAdapter {

    public SourceDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_source_details;
    }
}
