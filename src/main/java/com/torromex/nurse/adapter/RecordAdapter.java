/*
 * Shows signature records as rows with a title, a formatted signing time and an environment type.
 * The constructor's record type decides if the title gets a business-system prefix.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.SignLogResponse;
import cn.com.torromex.util.TimeUtil;

/**
 * 签名记录列表
 */
public class RecordAdapter extends BaseListAdapter<SignLogResponse.Record, RecordAdapter.RecordHolder> {

    /**
     * Set only in the constructor; the value 1 adds the "业务系统" prefix to the title.
     */
    private int recordType;

    public RecordAdapter(Context mContext, int recordType) {
        super(mContext);
        this.recordType = recordType;
    }

    @Override
    public RecordHolder bindHoler(int position, View convertView) {
        return new RecordHolder(position, convertView);
    }

    @Override
    protected void convert(RecordHolder holder, int position, SignLogResponse.Record item) {
        // For example, the name "Ward" shows as "业务系统:  Ward" when the type is 1 and as "Ward" for
        // any other type.
        String title = recordType == 1 ? "业务系统:  %s" : "%s";
        holder.tvTitle.setText(String.format(title, item.getName()));
        // signDate is passed to TimeUtil with a date-time pattern and shown after the "签名时间"
        // label.
        holder.tvTime.setText(String.format("签名时间:%s", TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", item.getSignDate())));
        holder.tvType.setText(item.getEnvType());
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_record;
    }

    public static class RecordHolder extends BaseViewHolder {
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvType;

        public RecordHolder(int position, View convertView) {
            super(position, convertView);
        }

        @Override
        protected void initView(int position, View convertView) {
            tvTitle = convertView.findViewById(R.id.adapter_record_tv_title);
            tvTime = convertView.findViewById(R.id.adapter_record_tv_time);
            tvType = convertView.findViewById(R.id.adapter_record_tv_type);
        }
    }
}
