/*
 * Shows the steps of a signing flow as a numbered list with a status label, a color and a signing
 * time. The isVolid flag picks the rules used. When it is false, every step counts as signed
 * (status 2) or expired. When it is true, status 0, 1 and 2 map to not started, waiting and
 * signed. The connector view is hidden on the last row, so the chain ends there.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.util.TimeUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.entity.SignProcess;

/**
 * 签名流程
 */
public class SignProcessAdapter extends BaseListAdapter<SignProcess, SignProcessAdapter.SignatureHolder> {

    /**
     * Picks which status rules convert uses; it starts as false, so the expired-or-signed rules
     * apply until setVolid(true) is called.
     */
    private boolean isVolid = false;

    public SignProcessAdapter(Context mContext) {
        super(mContext);
    }

    /**
     * Does not refresh the list itself; the new flag only affects rows bound after this call.
     */
    public void setVolid(boolean isVolid) {
        this.isVolid = isVolid;
    }

    /**
     * 未开始-灰色
     * 已签订-绿色
     * 已过期-红色
     * 待签订-蓝色
     */
    @Override
    protected void convert(SignatureHolder holder, int position, SignProcess item) {
        holder.mTvName.setText(item.getRealName());
        // INVISIBLE keeps the connector's space but hides it on the final step. For example, with
        // 4 steps the row at position 3 has no connector.
        holder.mTvProcess.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        // Step numbers start at 1, so position 0 shows "1".
        holder.mTvIndex.setText(String.valueOf(position + 1));
        holder.mTvPosition.setText(item.getTitle());
        if (!isVolid) {
            // With isVolid false, status 0 and 1 both count as expired; only 2 counts as signed.
            if (item.getSignStatus() != 2) {
                holder.mTvStatus.setText("已过期");
                holder.mTvStatus.setTextColor(Color.parseColor("#F23939"));
                // An unsigned expired step has no signing time, so the time view is hidden.
                holder.mTvTime.setVisibility(View.INVISIBLE);
                holder.mTvIndex.setBackgroundResource(R.drawable.shape_sign_process_3);
            } else {
                holder.mTvStatus.setText("已签署");
                holder.mTvStatus.setTextColor(Color.parseColor("#17CB8E"));
                holder.mTvTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", item.getSignTime()));
                holder.mTvTime.setVisibility(View.VISIBLE);
                holder.mTvIndex.setBackgroundResource(R.drawable.shape_sign_process_1);
            }
            // Returning here keeps the isVolid rules in the switch below from overwriting the
            // status just set.
            return;
        }
        // Status values outside 0 to 2 match no case and leave the status, time and index views as
        // they were.
        switch (item.getSignStatus()) {
            case 0:
                holder.mTvStatus.setText("未开始");
                holder.mTvStatus.setTextColor(Color.parseColor("#878787"));
                holder.mTvTime.setVisibility(View.INVISIBLE);
                holder.mTvIndex.setBackgroundResource(R.drawable.shape_sign_process_3);
                break;
            case 1:
                holder.mTvStatus.setText("待签署");
                holder.mTvStatus.setTextColor(Color.parseColor("#2E85F4"));
                holder.mTvTime.setVisibility(View.INVISIBLE);
                holder.mTvIndex.setBackgroundResource(R.drawable.shape_sign_process_2);
                break;
            case 2:
                holder.mTvStatus.setText("已签署");
                holder.mTvStatus.setTextColor(Color.parseColor("#17CB8E"));
                holder.mTvTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", item.getSignTime()));
                holder.mTvTime.setVisibility(View.VISIBLE);
                holder.mTvIndex.setBackgroundResource(R.drawable.shape_sign_process_1);
                break;
        }
    }

    @Override
    public SignatureHolder bindHoler(int position, View convertView) {
        return new SignatureHolder(position, convertView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_sign_process;
    }

    public static class SignatureHolder extends BaseViewHolder {
        private TextView mTvIndex;
        private TextView mTvProcess;
        private TextView mTvName;
        private TextView mTvStatus;
        private TextView mTvPosition;
        private TextView mTvTime;

        public SignatureHolder(int position, View convertView) {
            super(position, convertView);
        }

        @Override
        protected void initView(int position, View convertView) {
            mTvIndex = convertView.findViewById(R.id.adapter_sign_process_tv_index);
            mTvProcess = convertView.findViewById(R.id.adapter_sign_process_tv);
            mTvName = convertView.findViewById(R.id.adapter_sign_process_tv_name);
            mTvStatus = convertView.findViewById(R.id.adapter_sign_process_tv_status);
            mTvPosition = convertView.findViewById(R.id.adapter_sign_process_tv_position);
            mTvTime = convertView.findViewById(R.id.adapter_sign_process_tv_time);
        }
    }
}
