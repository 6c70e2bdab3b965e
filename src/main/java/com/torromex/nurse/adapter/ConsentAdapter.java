/*
 * Binds consent documents to list rows showing file name, patient name and formatted creation
 * time, plus one action button picked by the adapter-wide type: sign, QR or play. Button taps go
 * to OnOperaListener with an OPERA value. showCheck switches a check mode that shows only items
 * the user can sign, adds a checkbox per row, turns row taps into check toggles and reports
 * whether every shown row is checked. getCheckIdList then collects the checked ids.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.view.SccaText;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.ConsentResponse.Consent;
import cn.com.torromex.util.TimeUtil;
import com.torromex.nurse.util.UiConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class ConsentAdapter extends BaseListAdapter<Consent, ConsentAdapter.ConsentHolder> {

    /**
     * Full list last passed to setData; showCheck filters from it and restores it, and calls
     * super.setData so this field is not replaced by the filtered list.
     */
    protected List<Consent> mBackData;

    private int mType;// 显示按钮   0 签名   1 二维码   2 播放

    private boolean isShowChecked = false;

    private OnOperaListener mOnOperaListener;// 操作监听

    /**
     * Read once when the adapter is built, so a later config change does not reach this adapter.
     */
    private boolean isShowMiniQrButton = !UiConfigUtil.isHideMiniQrButton();

    public ConsentAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<Consent> list) {
        super.setData(list);
        this.mBackData = list;
    }

    @Override
    public void addData(List<Consent> data) {
        // In check mode, appended pages are filtered like showCheck, keeping only items with
        // isMeSign true; a page with none passes an empty list to the base.
        if (isShowChecked) {
            List<Consent> temp = new ArrayList<>();
            for (Consent item : data) {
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
     * Turning check mode on clears every stored item's checked flag and shows only signable items,
     * e.g. five stored with two signable leaves two rows. Turning it off shows mBackData again
     * with flags untouched.
     */
    public void showCheck(boolean isShow) {
        isShowChecked = isShow;
        List<Consent> tempData = new ArrayList<>();
        if (isShow) {
            if (mBackData != null && !mBackData.isEmpty()) {
                for (Consent item : mBackData) {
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
        for (Consent item : list) {
            item.setChecked(isCheck);
        }
        notifyDataSetChanged();
    }

    // 获取被设置的id,签名用
    public List<String> getCheckIdList() {
        List<String> ids = new ArrayList<>();
        // Ids come out in display order; the result is empty, not null, when nothing is checked.
        for (Consent item : list) {
            if (item.isChecked()) {
                ids.add(item.getId());
            }
        }
        return ids;
    }

    public void setType(int type) {
        mType = type;
        notifyDataSetChanged();
    }

    @Override
    public ConsentHolder bindHoler(int position, View convertView) {
        return new ConsentHolder(position, convertView);
    }

    @Override
    protected void convert(ConsentHolder holder, int position, Consent item) {
        holder.mTvName.setText(item.getFileName());
        holder.mTvPatientName.setText(item.getPatientName());
        // createTime must be a numeric string, or Long.parseLong throws NumberFormatException
        // before TimeUtil formats it.
        holder.mTvVolid.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(item.getCreateTime())));

        String signTitleName = item.getSignTitleName();
        int signBackDrawableId = item.getSignBackDrawableId();
        int signTextColor = item.getSignTextColor();
        // Only types 0, 1 and 2 set visibility; any other value leaves the three buttons as the
        // reused row view last had them.
        switch (mType) {
            case 0:// 操作按钮-签名
                holder.mTvSign.setVisibility(View.VISIBLE);
                holder.mTvQr.setVisibility(View.GONE);
                holder.mTvOpera.setVisibility(View.GONE);

                holder.mTvSign.setText(signTitleName);
                holder.mTvSign.setBackgroundDrawable(mContext.getDrawable(signBackDrawableId));
                holder.mTvSign.setTextColor(signTextColor);
                break;
            case 1:// 操作按钮-二维码
                // When the config hides the mini QR button, type 1 rows show no action button at
                // all.
                holder.mTvQr.setVisibility(isShowMiniQrButton ? View.VISIBLE : View.GONE);
                holder.mTvSign.setVisibility(View.GONE);
                holder.mTvOpera.setVisibility(View.GONE);
                break;
            case 2:// 操作按钮-播放
                if ("3".equals(item.getFileType())) {// 文件类型为3时不显示
                    holder.mTvOpera.setVisibility(View.GONE);
                } else {
                    holder.mTvOpera.setVisibility(View.VISIBLE);
                }
                holder.mTvQr.setVisibility(View.GONE);
                holder.mTvSign.setVisibility(View.GONE);
                break;
        }
        // Set again on each bind because the lambdas capture this row's position and item;
        // mOnOperaListener must be set before any button is tapped.
        holder.mTvSign.setOnClickListener(v -> {
            mOnOperaListener.onOpera(OPERA.SIGN, position, item);
        });
        holder.mTvQr.setOnClickListener(v -> {
            mOnOperaListener.onOpera(OPERA.QR, position, item);
        });
        holder.mTvOpera.setOnClickListener(v -> {
            mOnOperaListener.onOpera(OPERA.PLAY, position, item);
        });
        holder.mConvertView.setOnClickListener(v -> {
            if (mOnItemClickListener != null && !isShowChecked) {
                mOnItemClickListener.onItemClick(v, position, item);
            }
            // In check mode a row tap flips the item and mirrors it on the checkbox, which then
            // fires the checkbox listener below.
            if (isShowChecked) {
                boolean isChecked = item.isChecked();
                item.setChecked(!isChecked);
                holder.mCheck.setChecked(!isChecked);
            }
        });
        holder.mCheck.setVisibility(isShowChecked ? View.VISIBLE : View.GONE);
        // Unchecking always reports false; checking reports true only if every shown item is
        // checked, e.g. three rows with two checked, checking the third reports true.
        holder.mCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setChecked(isChecked);
            if (!isChecked) {
                mOnCheckListener.onChecked(false);
            } else {
                for (Consent item2 : list) {
                    if (!item2.isChecked()) {
                        mOnCheckListener.onChecked(false);
                        return;
                    }
                }
                mOnCheckListener.onChecked(true);
            }
        });
        // Runs after the listener is attached, so if the reused checkbox held a different state
        // this call fires it and reports to mOnCheckListener.
        holder.mCheck.setChecked(item.isChecked());
    }

    public void setOnOperaListener(OnOperaListener onOperaListener) {
        mOnOperaListener = onOperaListener;
    }

    public interface OnOperaListener {
        void onOpera(ConsentAdapter.OPERA opera, int position, Consent item);
    }

    /**
     * Typed with SourceDataAdapter's listener interface; must be set before any checkbox changes
     * state in convert.
     */
    public SourceDataAdapter.OnCheckListener mOnCheckListener;

    public void setOnCheckListener(SourceDataAdapter.OnCheckListener onCheckListener) {
        mOnCheckListener = onCheckListener;
    }

    public interface OnCheckListener {
        void onChecked(boolean isCheckedAll);
    }

    public enum OPERA {
        SIGN, QR, PLAY
    }

    public static class ConsentHolder extends BaseViewHolder {

        private CheckBox mCheck;
        private TextView mTvName;
        private TextView mTvPatientName;
        private TextView mTvVolid;

        private SccaText mTvSign;
        private SccaText mTvQr;
        private SccaText mTvOpera;

        public ConsentHolder(int position, View itemView) {
            super(position, itemView);
        }

        @Override
        protected void initView(int position, View itemView) {
            mCheck = itemView.findViewById(R.id.adapter_consent_check);
            mTvName = itemView.findViewById(R.id.adapter_consent_name);
            mTvPatientName = itemView.findViewById(R.id.adapter_consent_tv_patient_name);
            mTvVolid = itemView.findViewById(R.id.adapter_consent_tv_patient_volid);

            mTvSign = itemView.findViewById(R.id.adapter_consent_tv_sign);
            mTvQr = itemView.findViewById(R.id.adapter_consent_tv_qr);
            mTvOpera = itemView.findViewById(R.id.adapter_consent_tv_play);
        }
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_consent;
    }
}
