/*
 * Shows counter-sign meetings, each with its name, how many have signed out of the total, the
 * start and deadline times, and a status badge. The badge's text and style come from one
 * adapter-wide meetSignStatus and not from the item, so every row shows the same status. A row tap
 * passes the meeting to the item listener.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.CounterSignResponse;
import cn.com.torromex.util.TimeUtil;

public class CounterSignAdapter extends BaseListAdapter<CounterSignResponse.CounterSign, CounterSignAdapter.CounterSignHolder> {


    /**
     * Values 0 to 3 choose a badge style; any other value leaves the badge as the recycled view
     * had it. The setter does not redraw, so a new value appears when rows are next bound.
     */
    private int meetSignStatus = 0;

    public CounterSignAdapter(Context context) {
        super(context);
    }

    public void setMeetSignStatus(int meetSignStatus) {
        this.meetSignStatus = meetSignStatus;
    }

    @Override
    public CounterSignHolder bindHoler(int viewType, View view) {
        return new CounterSignHolder(viewType, view);
    }

    @Override
    protected void convert(CounterSignHolder viewHolder, int position, CounterSignResponse.CounterSign counterSign) {
        viewHolder.tvName.setText(counterSign.getMeetingName());
        // The progress text is "已签署" (signed) followed by the signed and total counts; for
        // example, 2 of 5 gives "已签署2/5".
        viewHolder.tvProcess.setText(String.format("已签署%s/%s", counterSign.getSignedPerson(), counterSign.getSumPerson()));
        // 0 shows gray "awaiting their signature", 1 shows white "awaiting my signature" on the
        // submit-style background, 2 shows gray "signing complete", 3 shows red "expired" on the
        // expire background.
        switch (meetSignStatus) {
            case 0:
                viewHolder.tvSign.setTextColor(Color.parseColor("#878787"));
                viewHolder.tvSign.setBackgroundResource(R.drawable.selector_corner_gray);
                viewHolder.tvSign.setText("待他签署");
                break;
            case 1:
                viewHolder.tvSign.setTextColor(Color.WHITE);
                viewHolder.tvSign.setBackgroundResource(R.drawable.selector_login_sumbit);
                viewHolder.tvSign.setText("待我签署");
                break;
            case 2:
                viewHolder.tvSign.setText("签署完成");
                viewHolder.tvSign.setTextColor(Color.parseColor("#878787"));
                viewHolder.tvSign.setBackgroundResource(R.drawable.selector_corner_gray);
                break;
            case 3:
                viewHolder.tvSign.setText("已过期");
                viewHolder.tvSign.setTextColor(Color.parseColor("#DA2D33"));
                viewHolder.tvSign.setBackgroundResource(R.drawable.selector_counter_sign_expire);
                break;
        }
        // Both numeric timestamps are unboxed with longValue and formatted by TimeUtil with the
        // pattern yyyy-MM-dd HH:mm:ss.
        viewHolder.tvStart.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", counterSign.getMeetingCreateTime().longValue()));
        viewHolder.tvEnd.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", counterSign.getMeetingDeadLine().longValue()));
        viewHolder.mConvertView.setOnClickListener((v) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position, counterSign);
            }
        });
    }

    @Override
    public int getLayoutId(int i) {
        return R.layout.adapter_counter_sign;
    }

    public static class CounterSignHolder extends BaseViewHolder {

        private TextView tvName;
        private TextView tvType;
        private TextView tvProcess;
        private TextView tvStart;
        private TextView tvEnd;
        private TextView tvSign;

        public CounterSignHolder(int i, View view) {
            super(i, view);
        }

        @Override
        protected void initView(int i, View view) {
            tvName = view.findViewById(R.id.adapter_counter_sign_name);
            tvType = view.findViewById(R.id.adapter_counter_sign_type);
            tvProcess = view.findViewById(R.id.adapter_counter_sign_process);
            tvStart = view.findViewById(R.id.adapter_counter_sign_start);
            tvEnd = view.findViewById(R.id.adapter_counter_sign_end);
            tvSign = view.findViewById(R.id.adapter_counter_sign_tv_sign);
        }
    }
}
