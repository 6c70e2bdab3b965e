/*
 * Shows each AutoSignData's key as one text row and passes row clicks to the base adapter's item
 * listener, with the position and item bound at that time.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;

import com.torromex.nurse.R;
import com.torromex.nurse.entity.AutoSignData;
import com.torromex.nurse.view.SccaOnClickListener;

public class DataAdapter extends BaseListAdapter<AutoSignData, DataAdapter.DataHolder> {

    public DataAdapter(Context context) {
        super(context);
    }

    @Override
    protected void convert(DataHolder holder, int position, AutoSignData item) {
        holder.textView.setText(item.getKey());
        // A new SccaOnClickListener is attached on each bind so it carries this row's position and
        // item; the click arrives through its throttle callback.
        holder.mConvertView.setOnClickListener(new SccaOnClickListener() {
            @Override
            protected void throttle(View v) {
                // A click with no item listener set is ignored.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position, item);
                }
            }
        });
    }

    @Override
    public DataHolder bindHoler(int position, View convertView) {
        return new DataHolder(position, convertView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_data;
    }

    public static class DataHolder extends BaseViewHolder {

        private TextView textView;

        public DataHolder(int position, View itemView) {
            super(position, itemView);
        }

        @Override
        protected void initView(int position, View itemView) {
            textView = itemView.findViewById(R.id.adapter_data_tv_name);
        }
    }
}
