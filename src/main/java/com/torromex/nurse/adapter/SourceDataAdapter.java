/*
 * Binds patient report rows: name, sex, age, document type name, formatted creation time and, for
 * status "0", a sign badge styled by the item. showCheck narrows the rows to items the user can
 * sign and clears their flags. Row taps then toggle checkboxes, and OnCheckListener hears whether
 * every shown row is checked. getCheckIdList returns the checked ids, and mBackData keeps the full
 * list from setData so check mode can be left.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.SourceDataResponse.SourceData;
import cn.com.torromex.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class SourceDataAdapter extends BaseListAdapter<SourceData, SourceDataAdapter.SignHolder> {

    /**
     * showCheck uses super.setData, so this is never replaced by a filtered list.
     */
    private List<SourceData> mBackData;// 所有的报告

    private boolean isShowChecked = false;

    public SourceDataAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<SourceData> list) {
        super.setData(list);
        this.mBackData = list;
    }

    @Override
    public void addData(List<SourceData> data) {
        // Pages appended in check mode keep only items with isMeSign true.
        if (isShowChecked) {
            List<SourceData> temp = new ArrayList<>();
            for (SourceData item : data) {
                if (item.isMeSign()) {
                    temp.add(item);
                }
            }
            super.addData(temp);
        } else {
            super.addData(data);
        }
    }

    /**
     * On: every stored item is unchecked and only signable ones shown, e.g. four stored with one
     * signable leaves one row. Off: mBackData is shown again with checked flags untouched.
     */
    public void showCheck(boolean isShow) {
        isShowChecked = isShow;
        List<SourceData> tempData = new ArrayList<>();
        if (isShow) {
            if (mBackData != null && !mBackData.isEmpty()) {
                for (SourceData item : mBackData) {
                    item.setChecked(false);
                    // 打开勾选功能,只显示我能签名的文件
                    if (isShow) {
                        if (item.isMeSign()) {
                            tempData.add(item);
                        }
                    } else {
                        tempData.add(item);
                    }
                }
            }
        } else {
            tempData = mBackData;
        }
        super.setData(tempData);
    }

    // 设置全选
    public void setCheck(boolean isCheck) {
        // Acts on the shown rows only, so in check mode only signable items are marked.
        for (SourceData item : list) {
            item.setChecked(isCheck);
        }
        notifyDataSetChanged();
    }

    // 获取被设置的id,签名用
    public List<String> getCheckIdList() {
        List<String> ids = new ArrayList<>();
        // Ids come out in display order; the result is empty rather than null when nothing is
        // checked.
        for (SourceData item : list) {
            if (item.isChecked()) {
                ids.add(item.getId());
            }
        }
        return ids;
    }

    @Override
    public SignHolder bindHoler(int position, View convertView) {
        return new SignHolder(position, convertView);
    }

    @Override
    protected void convert(SignHolder holder, int position, SourceData item) {
        holder.mTvName.setText(item.getPatientName());
        String patientSex = item.getPatientSex();// 1:男 其他:女
        // Only "1" gives 男; null, empty or any other code gives 女.
        holder.mTvSex.setText("1".equals(patientSex) ? "男" : "女");
        holder.mTvAge.setText(item.getPatientAge());
        holder.mTvFileName.setText(item.getDocTypeName());
        // createTime must parse as a long, or Long.parseLong throws NumberFormatException.
        holder.mTvTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(item.getCreateTime())));

        holder.mCheck.setVisibility(isShowChecked ? View.VISIBLE : View.GONE);


        String status = item.getStatus();
        // Rows with any other status use INVISIBLE, not GONE, so the badge's space stays in the
        // layout.
        if ("0".equals(status)) {
            String signTitleName = item.getSignTitleName();
            int signBackDrawableId = item.getSignBackDrawableId();
            int signTextColor = item.getSignTextColor();

            holder.mSignV.setText(signTitleName);
            holder.mSignV.setBackground(mContext.getDrawable(signBackDrawableId));
            holder.mSignV.setTextColor(signTextColor);
            holder.mSignV.setVisibility(View.VISIBLE);
        } else {
            holder.mSignV.setVisibility(View.INVISIBLE);
        }

        // Unchecking reports false at once; checking scans the shown rows and reports true only if
        // none is unchecked. mOnCheckListener must be set first.
        holder.mCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setChecked(isChecked);
            if (!isChecked) {
                mOnCheckListener.onChecked(false);
            } else {
                for (SourceData item2 : list) {
                    if (!item2.isChecked()) {
                        mOnCheckListener.onChecked(false);
                        return;
                    }
                }
                mOnCheckListener.onChecked(true);
            }
        });
        // Fires the listener just attached when the reused checkbox's state differs from the
        // item's.
        holder.mCheck.setChecked(item.isChecked());
        holder.mConvertView.setOnClickListener(v -> {
            if (mOnItemClickListener != null && !isShowChecked) {
                mOnItemClickListener.onItemClick(v, position, item);
            }
            // In check mode a row tap flips the item and its checkbox instead of opening the item.
            if (isShowChecked) {
                boolean isChecked = item.isChecked();
                item.setChecked(!isChecked);
                holder.mCheck.setChecked(!isChecked);
            }
        });
    }

    public static class SignHolder extends BaseViewHolder {

        private CheckBox mCheck;
        private TextView mTvName;
        private TextView mTvSex;
        private TextView mTvAge;
        private TextView mTvFileName;
        private TextView mTvTime;

        private TextView mSignV;

        public SignHolder(int position, View itemView) {
            super(position, itemView);
        }

        @Override
        protected void initView(int position, View itemView) {
            mCheck = itemView.findViewById(R.id.adapter_source_data_check);
            mTvName = itemView.findViewById(R.id.adapter_source_data_tv_name);
            mTvSex = itemView.findViewById(R.id.adapter_source_data_tv_patient_sex);
            mTvAge = itemView.findViewById(R.id.adapter_source_data_tv_patient_age);
            mTvFileName = itemView.findViewById(R.id.adapter_source_data_tv_patient_file_name);
            mTvTime = itemView.findViewById(R.id.adapter_source_data_tv_time);
            mSignV = itemView.findViewById(R.id.adapter_source_data_status_v);
        }
    }

    public OnCheckListener mOnCheckListener;

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        mOnCheckListener = onCheckListener;
    }

    public interface OnCheckListener {
        void onChecked(boolean isCheckedAll);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_source_data;
    }
}
