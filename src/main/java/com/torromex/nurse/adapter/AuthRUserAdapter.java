/*
 * Lists the licensors who have granted me authorization, so the active one can be switched. Each
 * row shows the licensor name and a formatted deadline, and a tap reports the item through the
 * base item click listener.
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
import com.torromex.nurse.http.response.AuthRResponse;

/**
 * 授权给我的用户（授权人）列表，用于切换正在使用的授权
 */
public class AuthRUserAdapter extends BaseListAdapter<AuthRResponse.AuthRData, AuthRUserAdapter.AuthRUserHolder> {

    public AuthRUserAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public AuthRUserHolder bindHoler(int position, View convertView) {
        return new AuthRUserHolder(position, convertView);
    }

    @Override
    protected void convert(AuthRUserHolder holder, int position, AuthRResponse.AuthRData item) {
        // Reattached on every bind so a recycled row reports its current position and item.
        holder.mConvertView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position, item);
            }
        });
        holder.mTvName.setText(item.getLicensorName());
        // 截止时间为毫秒时间戳
        holder.mTvInfo.setText(TextUtils.isEmpty(item.getAuthorizedDeadline()) ? ""
                : String.format("截止时间:%s", TimeUtil.getTime("yyyy-MM-dd HH:mm", Long.parseLong(item.getAuthorizedDeadline()))));
    }

    @Override
    public int getLayoutId(int viewType) {
        // Reuses the colleague-picker row layout, which is why AuthRUserHolder looks up
        // adapter_auth_user ids.
        return R.layout.adapter_auth_user;
    }

    public static class AuthRUserHolder extends BaseViewHolder {
        private TextView mTvName;
        private TextView mTvInfo;

        public AuthRUserHolder(int position, View mConvertView) {
            super(position, mConvertView);
        }

        @Override
        protected void initView(int position, View mConvertView) {
            mTvName = (TextView) mConvertView.findViewById(R.id.adapter_auth_user_tv_name);
            mTvInfo = (TextView) mConvertView.findViewById(R.id.adapter_auth_user_tv_info);
        }
    }
}
