/*
 * Shows a list of key/value pairs, one row per KeyValue item, with the same layout at every
 * position. The base list adapter calls getLayoutId for the row layout and bindHoler to wrap the
 * view in a DetailsHolder, whose initView finds the two text views. It then calls convert to copy
 * each item's key and value into those views.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torromex.nurse.R;
import com.torromex.nurse.base.BaseListAdapter;
import com.torromex.nurse.base.BaseViewHolder;
import com.torromex.nurse.http.response.KeyValue;

/**
 * 键值对详情列表适配器
 *
 */
public class DetailsAdapter extends BaseListAdapter<KeyValue, DetailsAdapter.DetailsHolder> {
    public DetailsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.adapter_details;
    }

    @Override
    public DetailsHolder bindHoler(int position, View convertView) {
        return new DetailsHolder(position, convertView);
    }

    @Override
    protected void convert(DetailsHolder holder, int position, KeyValue item) {
        // Both texts are set on every bind, so a reused row view never shows the pair of the item
        // it held before.
        holder.mTvKey.setText(item.getKey());
        holder.mTvValue.setText(item.getValue());
    }

    public static class DetailsHolder extends BaseViewHolder {
        private TextView mTvKey;
        private TextView mTvValue;

        public DetailsHolder(int position, View convertView) {
            super(position, convertView);
        }

        @Override
        protected void initView(int position, View view) {
            mTvKey = view.findViewById(R.id.adapter_details_tv_key);
            mTvValue = view.findViewById(R.id.adapter_details_tv_value);
        }
    }
}
