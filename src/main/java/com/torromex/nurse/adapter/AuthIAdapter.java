package com.torromex.nurse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.util.TimeUtil;
import cn.com.torromex.view.SccaText;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.AuthIResponse;

/**
 * 发起授权列表：我授权给他人的记录，可查看代签数据或终止授权
 */
public class AuthIAdapter extends BaseListAdapter<AuthIResponse.AuthIData, AuthIAdapter.AuthIHolder> {

    /**
     * Set through setOnOperaListener; while it is null, both row buttons do nothing when tapped.
     */
    private OnOperaListener mOnOperaListener;

    public AuthIAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public AuthIHolder bindHoler(int position, View convertView) {
        return new AuthIHolder(position, convertView);
    }

    @Override
    protected void convert(AuthIHolder holder, int position, AuthIResponse.AuthIData item) {
        holder.mTvName.setText(String.format("被授权人:%s", item.getLicenseeName()));
        holder.mTvPhone.setText(item.getLicenseePhone());
        holder.mTvTime.setText(String.format("授权时间:%s", formatTime(item.getAuthorizedTime())));
        holder.mTvDeadline.setText(String.format("截止时间:%s", formatTime(item.getAuthorizedDeadline())));
        // 已终止（或已过期）的授权不能再终止
        if (item.isTerminate()) {
            holder.mTvStatus.setText("已终止");
            holder.mTvStatus.setTextColor(Color.parseColor("#999999"));
            holder.mTvTerminate.setVisibility(View.GONE);
        } else {
            holder.mTvStatus.setText("授权中");
            holder.mTvStatus.setTextColor(Color.parseColor("#17CB8E"));
            holder.mTvTerminate.setVisibility(View.VISIBLE);
        }
        // Listeners are reattached on every bind so that position and item refer to the row now
        // shown, not the item the recycled view held before.
        holder.mTvCheck.setOnClickListener(v -> {
            if (mOnOperaListener != null) {
                mOnOperaListener.onOpera(OPERA.CHECK, position, item);
            }
        });
        holder.mTvTerminate.setOnClickListener(v -> {
            if (mOnOperaListener != null) {
                mOnOperaListener.onOpera(OPERA.TERMINATE, position, item);
            }
        });
    }

    /**
     * 时间为毫秒时间戳字符串，空值显示为空
     */
    private String formatTime(String millis) {
        // Null or empty input gives an empty string; any other value must be a decimal millisecond
        // count, because it goes straight to Long.parseLong.
        if (TextUtils.isEmpty(millis)) {
            return "";
        }
        return TimeUtil.getTime("yyyy-MM-dd HH:mm", Long.parseLong(millis));
    }

    public void setOnOperaListener(OnOperaListener mOnOperaListener) {
        this.mOnOperaListener = mOnOperaListener;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_auth_i;
    }

    public static class AuthIHolder extends BaseViewHolder {
        private TextView mTvName;
        private TextView mTvPhone;
        private TextView mTvTime;
        private TextView mTvDeadline;
        private TextView mTvStatus;
        private SccaText mTvCheck;
        private SccaText mTvTerminate;

        public AuthIHolder(int position, View mConvertView) {
            super(position, mConvertView);
        }

        @Override
        protected void initView(int position, View mConvertView) {
            mTvName = (TextView) mConvertView.findViewById(R.id.adapter_auth_i_tv_name);
            mTvPhone = (TextView) mConvertView.findViewById(R.id.adapter_auth_i_tv_phone);
            mTvTime = (TextView) mConvertView.findViewById(R.id.adapter_auth_i_tv_time);
            mTvDeadline = (TextView) mConvertView.findViewById(R.id.adapter_auth_i_tv_deadline);
            mTvStatus = (TextView) mConvertView.findViewById(R.id.adapter_auth_i_tv_status);
            mTvCheck = (SccaText) mConvertView.findViewById(R.id.adapter_auth_i_tv_check);
            mTvTerminate = (SccaText) mConvertView.findViewById(R.id.adapter_auth_i_tv_terminate);
        }
    }

    /**
     * 点击操作按钮回调
     */
    public interface OnOperaListener {

        void onOpera(OPERA opera, int position, AuthIResponse.AuthIData item);
    }

    /**
     * Passed as the first argument of onOpera to say which of the two buttons was tapped.
     */
    public enum OPERA {
        CHECK, TERMINATE
    }
}
