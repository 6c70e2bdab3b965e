/*
 * Lists documents awaiting signature, showing patient details, creation time and a status badge on
 * each row, with an optional selection mode. setData keeps an unfiltered copy in oriList.
 * showCheck rebuilds the displayed list from that copy, clears every item's checked flag, and in
 * selection mode keeps only the items the current user can sign. setCheck marks every displayed
 * item at once and getCheckIdList collects the ids of the checked ones. Each row's checkbox
 * reports through OnCheckListener whether every displayed item is now checked.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torromex.nurse.R;
import com.torromex.nurse.base.BaseListAdapter;
import com.torromex.nurse.base.BaseViewHolder;
import com.torromex.nurse.http.response.SourceDataResponse;
import cn.com.torromex.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表适配器
 *
 */
public class SignAdapter extends BaseListAdapter<SourceDataResponse.SourceData, SignAdapter.SignHolder> {
    /**
     * Unfiltered copy of the last data passed to setData. showCheck always filters from here, so
     * leaving selection mode brings back rows that were hidden.
     */
    protected List<SourceDataResponse.SourceData> oriList;
    /**
     * Selection-mode flag that convert reads to show the checkbox and to block row clicks.
     */
    private boolean isShowChecked = false;
    public OnCheckListener mOnCheckListener;

    public SignAdapter(Context context) {
        super(context);
    }


    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_sign;
    }

    @Override
    public void setData(List<SourceDataResponse.SourceData> data) {
        super.setData(data);
        // The same list object is reused and cleared, so null or empty data leaves oriList empty
        // rather than null.
        if (oriList == null) {
            oriList = new ArrayList<>();
        } else {
            oriList.clear();
        }
        if (data != null && !data.isEmpty()) {
            oriList.addAll(data);
        }
    }

    /**
     * 是否展示checkBox，展示时只列出本人可签的文件
     *
     * @param isShowChecked true 显示checkBox，false 不显示
     */
    public void showCheck(boolean isShowChecked) {
        // Example: with three stored items, two of which have isMeSign true, showCheck(true) shows
        // those two, all unchecked, and showCheck(false) shows all three, again all unchecked.
        this.isShowChecked = isShowChecked;
        List<SourceDataResponse.SourceData> data = new ArrayList<>();
        if (oriList != null && !oriList.isEmpty()) {
            for (SourceDataResponse.SourceData item : oriList) {
                item.setChecked(false);
                if (isShowChecked) {
                    if (item.isMeSign()) {
                        data.add(item);
                    }
                } else {
                    data.add(item);
                }
            }
        }

        List<SourceDataResponse.SourceData> tmpList = new ArrayList<>(data);
        clear();
        setListData(tmpList);
    }

    /**
     * 设置是否选中
     *
     * @param isChecked true 选中，false 未选中
     */
    public void setCheck(boolean isChecked) {
        for (SourceDataResponse.SourceData item : list) {
            item.setChecked(isChecked);
        }
        // The items are copied out before clear(), and the same objects, now flagged, are passed
        // back through setListData so every row redraws.
        List<SourceDataResponse.SourceData> tmpList = new ArrayList<>(list);
        clear();
        setListData(tmpList);
    }

    /**
     * 获取选中的文件的id
     *
     * @return 选中的文件的id
     */
    public List<String> getCheckIdList() {
        List<String> checkIdList = new ArrayList<>();
        // Only displayed items are scanned, so items filtered out by showCheck never add ids, and
        // ids come back in display order.
        for (SourceDataResponse.SourceData item : list) {
            if (item.isChecked()) {
                checkIdList.add(item.getId());
            }
        }
        return checkIdList;
    }

    @Override
    public SignHolder bindHoler(int position, View convertView) {
        return new SignHolder(position, convertView);
    }

    @Override
    protected void convert(SignHolder holder, int position, SourceDataResponse.SourceData item) {
        holder.mTvName.setText(item.getPatientName());
        // Any sex code other than "1", including null, is shown as 女.
        holder.mTvSex.setText("1".equals(item.getPatientSex()) ? "男" : "女");
        holder.mTvAge.setText(item.getPatientAge());
        holder.mTvFileName.setText(item.getDocTypeName());
        // createTime must be a numeric string, because Long.parseLong throws NumberFormatException
        // otherwise, including for null.
        holder.mTvTime.setText(TimeUtil.getTime("yyyy/MM/dd HH:mm:ss", Long.parseLong(item.getCreateTime())));
        holder.mCheck.setVisibility(isShowChecked ? View.VISIBLE : View.GONE);

        // Status "0" shows the badge with the text, background drawable and text colour taken from
        // the item, and any other status hides the badge.
        if ("0".equals(item.getStatus())) {
            String signText = item.getSignTitleName();
            int signBackId = item.getSignBackDrawableId();
            int signTextColor = item.getSignTextColor();
            holder.mSignV.setText(signText);
            holder.mSignV.setBackgroundDrawable(mContext.getDrawable(signBackId));
            holder.mSignV.setTextColor(signTextColor);
            holder.mSignV.setVisibility(View.VISIBLE);
        } else {
            holder.mSignV.setVisibility(View.GONE);
        }

        // The listener is attached before setChecked below, so restoring the saved state goes
        // through this row's listener, which is bound to the current item. Unchecking always
        // reports false, and checking reports true only when every displayed item is checked.
        // Example: with two rows, checking the first reports false while the second is still
        // unchecked, and then checking the second reports true.
        holder.mCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setChecked(isChecked);
            if (!isChecked) {
                mOnCheckListener.onChecked(false);
            } else {
                for (SourceDataResponse.SourceData data : list) {
                    if (!data.isChecked()) {
                        mOnCheckListener.onChecked(false);
                        return;
                    }
                }
                mOnCheckListener.onChecked(true);
            }
        });

        holder.mCheck.setChecked(item.isChecked());

        // Row clicks reach mOnItemClickListener only outside selection mode, so in selection mode
        // a tap on the row body is ignored.
        holder.mConvertView.setOnClickListener(v -> {
            if (mOnItemClickListener != null && !isShowChecked) {
                mOnItemClickListener.onItemClick(v, position, item);
            }
        });
    }

    public void setOnCheckListener(OnCheckListener checkListener) {
        this.mOnCheckListener = checkListener;
    }

    /**
     * Called with true when every displayed item is checked and with false otherwise.
     */
    public interface OnCheckListener {
        void onChecked(boolean checkAll);
    }

    public static class SignHolder extends BaseViewHolder {
        private TextView mTvName;
        private TextView mTvSex;
        private TextView mTvAge;
        private TextView mTvFileName;
        private TextView mTvTime;
        private TextView mSignV;
        private CheckBox mCheck;

        public SignHolder(int position, View view) {
            super(position, view);
        }

        @Override
        protected void initView(int position, View view) {
            mCheck = view.findViewById(R.id.adapter_sign_check);
            mTvName = view.findViewById(R.id.adapter_sign_tv_name);
            mTvSex = view.findViewById(R.id.adapter_sign_tv_patient_sex);
            mTvAge = view.findViewById(R.id.adapter_sign_tv_patient_age);
            mTvFileName = view.findViewById(R.id.adapter_sign_tv_patient_file_name);
            mTvTime = view.findViewById(R.id.adapter_sign_tv_time);
            mSignV = view.findViewById(R.id.adapter_sign_status_v);
        }
    }
}
