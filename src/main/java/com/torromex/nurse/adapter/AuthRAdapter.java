/*
 * Binds the items a licensor has left for me to sign on their behalf. It uses the
 * adapter_auth_data row, which AuthSignAdapter and AuthSignedAdapter also use. Row content
 * switches on dataType between a file view and a patient-data view, the status label is fixed, and
 * a tap goes to the base item click listener.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.util.TimeUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.AuthRDataResponse;

/**
 * 接收授权列表：授权人待签署的数据（数据签署）或文件（PDF签署），点击进入代签
 */
public class AuthRAdapter extends BaseListAdapter<AuthRDataResponse.AuthRData, AuthRAdapter.AuthRHolder> {

    public AuthRAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public AuthRHolder bindHoler(int position, View convertView) {
        return new AuthRHolder(position, convertView);
    }

    @Override
    protected void convert(AuthRHolder holder, int position, AuthRDataResponse.AuthRData item) {
        holder.mConvertView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position, item);
            }
        });
        // dataType 2 为PDF文件，显示文件名；其他为数据，显示患者信息和档案类型
        if ("2".equals(item.getDataType())) {
            holder.mTvTitle.setText(item.getFileName());
            holder.mTvInfo.setText(String.format("患者:%s", item.getPatientName()));
        } else {
            holder.mTvTitle.setText(item.getPatientName());
            // 1:男 其他:女
            holder.mTvInfo.setText(String.format("%s  %s  %s", item.getDocTypeName(),
                    "1".equals(item.getPatientSex()) ? "男" : "女", item.getPatientAge()));
        }
        holder.mTvStatus.setText("待签署");
        // createTime 为毫秒时间戳
        holder.mTvTime.setText(TextUtils.isEmpty(item.getCreateTime()) ? ""
                : TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(item.getCreateTime())));
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_auth_data;
    }

    public static class AuthRHolder extends BaseViewHolder {
        private TextView mTvTitle;
        private TextView mTvInfo;
        private TextView mTvStatus;
        private TextView mTvTime;

        public AuthRHolder(int position, View mConvertView) {
            super(position, mConvertView);
        }

        @Override
        protected void initView(int position, View mConvertView) {
            mTvTitle = (TextView) mConvertView.findViewById(R.id.adapter_auth_data_tv_title);
            mTvInfo = (TextView) mConvertView.findViewById(R.id.adapter_auth_data_tv_info);
            mTvStatus = (TextView) mConvertView.findViewById(R.id.adapter_auth_data_tv_status);
            mTvTime = (TextView) mConvertView.findViewById(R.id.adapter_auth_data_tv_time);
        }
    }
}
