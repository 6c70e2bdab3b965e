package com.torromex.nurse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.util.TimeUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.AuthSignResponse;

/**
 * 我发起的授权下，被授权人已代签的数据/文件列表
 */
public class AuthSignAdapter extends BaseListAdapter<AuthSignResponse.AuthSign, AuthSignAdapter.AuthSignHolder> {

    public AuthSignAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public AuthSignHolder bindHoler(int position, View convertView) {
        return new AuthSignHolder(position, convertView);
    }

    @Override
    protected void convert(AuthSignHolder holder, int position, AuthSignResponse.AuthSign item) {
        // dataType 2 为PDF文件，显示文件名；其他为数据，显示患者信息和档案类型
        if ("2".equals(item.getDataType())) {
            holder.mTvTitle.setText(item.getFileName());
            holder.mTvInfo.setText(String.format("患者:%s", item.getPatientName()));
        } else {
            holder.mTvTitle.setText(item.getPatientName());
            // Any sex other than "1", null included, shows as 女, and a null field prints as the
            // text null.
            holder.mTvInfo.setText(String.format("%s  %s  %s", item.getDocTypeName(),
                    "1".equals(item.getPatientSex()) ? "男" : "女", item.getPatientAge()));
        }
        // This slot holds the signer's name here, e.g. a uname of abc gives 代签人:abc.
        holder.mTvStatus.setText(String.format("代签人:%s", item.getUname()));
        // signDate 为毫秒时间戳
        holder.mTvTime.setText(TextUtils.isEmpty(item.getSignDate()) ? ""
                : String.format("签署时间:%s", TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(item.getSignDate()))));
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_auth_data;
    }

    public static class AuthSignHolder extends BaseViewHolder {
        private TextView mTvTitle;
        private TextView mTvInfo;
        private TextView mTvStatus;
        private TextView mTvTime;

        public AuthSignHolder(int position, View mConvertView) {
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
