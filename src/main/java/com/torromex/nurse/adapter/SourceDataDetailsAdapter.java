/*
 * Lists key/value pairs as two text views per row, with no click handling and no state beyond the
 * base adapter's list.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.KeyValue;

public class SourceDataDetailsAdapter extends BaseListAdapter<KeyValue, SourceDataDetailsAdapter.SourceDataDetailsHolder> {
    public SourceDataDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    public SourceDataDetailsHolder bindHoler(int position, View convertView) {
        return new SourceDataDetailsHolder(position, convertView);
    }

    /**
     * Sets both texts on every bind, so a reused row never keeps another item's key or value.
     */
    @Override
    protected void convert(SourceDataDetailsHolder holder, int position, KeyValue item) {
        holder.mTvKey.setText(item.getKey());
        holder.mTvValue.setText(item.getValue());
    }

    @Override
    public int getLayoutId(int viewType) {
        // Row layout holding the key and value views whose ids initView looks up.
        return R.layout.adapter_source_data_details;
    }

    /**
     * Caches the two text views, looked up once per inflated row.
     */
    public static class SourceDataDetailsHolder extends BaseViewHolder {

        private TextView mTvKey;
        private TextView mTvValue;

        public SourceDataDetailsHolder(int position, View itemView) {
            super(position, itemView);
        }

        @Override
        protected void initView(int position, View itemView) {
            mTvKey = itemView.findViewById(R.id.adapter_source_data_details_tv_key);
            mTvValue = itemView.findViewById(R.id.adapter_source_data_details_tv_value);
        }
    }
}
