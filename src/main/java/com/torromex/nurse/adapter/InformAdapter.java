/*
 * Shows documents waiting to be signed and changes each row's action buttons by a type mode: sign
 * and batch sign, QR code, or play. A check mode narrows the list to the items the current user
 * signs (isMeSign), resets their check flags, and reports whether all rows are checked, so a
 * select-all control can follow it. The full list is kept apart from the displayed list, and
 * showCheck and InformFilter both rebuild the displayed list from it. The filter keeps at most a
 * configured number of the user's own items, and getMaxCount reads that number from a stored
 * AppConfig.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.view.SccaText;

import com.torromex.nurse.R;
import com.torromex.nurse.entity.AppConfig;
import com.torromex.nurse.http.response.InformResponse;
import cn.com.torromex.util.TimeUtil;
import com.torromex.nurse.util.UiConfigUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 待签收列表
 */
public class InformAdapter extends BaseListAdapter<InformResponse.Inform, InformAdapter.InformHolder> implements Filterable {
    /**
     * Full list as given to setData; check mode and the filter both build the displayed list from
     * it.
     */
    private List<InformResponse.Inform> mBackData;
    /**
     * Chooses the row buttons in convert: 0 shows sign and batch sign, 1 shows QR, 2 shows play.
     */
    private int mType;

    private OnOperaListener mOnOperaListener;
    private Filter mFilter;

    private OnCheckListener mOnCheckListener;

    private boolean isShowChecked = false;//是否显示选择框
    /**
     * Read once when the adapter is built, so later config changes do not reach an adapter that
     * already exists.
     */
    private boolean isShowMiniQrButton = !UiConfigUtil.isHideMiniQrButton();
    public InformAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public void setData(List<InformResponse.Inform> data) {
        super.setData(data);
        mBackData = data;
    }

    @Override
    public void addData(List<InformResponse.Inform> data) {
        // In check mode, appended pages keep only the items the user signs, to match what
        // showCheck displays.
        if (isShowChecked) {
            List<InformResponse.Inform> temp = new ArrayList<>();
            for (InformResponse.Inform item : data) {
                if (item.isMeSign()) {
                    temp.add(item);
                }
            }
            super.addData(temp);
        } else {
            super.addData(data);
        }
    }

    @Override
    public void clear() {
        if (mBackData != null) {
            mBackData.clear();
        }
        super.clear();
    }

    /**
     * Turning check mode on clears every item's check flag and shows only the isMeSign items;
     * turning it off shows the full backing list again. A null or empty backing list gives an
     * empty display in check mode.
     */
    public void showCheck(boolean isShowChecked) {
        this.isShowChecked = isShowChecked;
        List<InformResponse.Inform> temp = new ArrayList<>();
        if (isShowChecked) {
            if (mBackData != null && !mBackData.isEmpty()) {
                for (InformResponse.Inform item : mBackData) {
                    item.setChecked(false);
                    if (isShowChecked) {
                        if (item.isMeSign()) {
                            temp.add(item);
                        }
                    } else {
                        temp.add(item);
                    }
                }
            }
        } else {
            temp = mBackData;
        }
        super.setData(temp);
    }

    /**
     * 全选/全不选
     *
     * @param isChecked 是/否
     */
    public void setCheck(boolean isChecked) {
        // Only the displayed rows are changed, so items that check mode filtered out keep their
        // flags.
        if (list != null && !list.isEmpty()) {
            for (InformResponse.Inform inform : list) {
                inform.setChecked(isChecked);
            }
            notifyDataSetChanged();
        }
    }

    public List<String> getCheckIdList() {
        // Null items and null ids are dropped. A null list gives a new empty list.
        List<String> resultList = Optional.ofNullable(list).orElse(Collections.emptyList())
                .stream()
                .filter(Objects::nonNull)
                .filter(InformResponse.Inform::isChecked)
                .map(InformResponse.Inform::getId)
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(ArrayList::new));
        return resultList;
    }

    public void setType(int type) {
        this.mType = type;
        notifyDataSetChanged();
    }

    @Override
    public InformHolder bindHoler(int position, View convertView) {
        return new InformHolder(position, convertView);
    }

    @Override
    protected void convert(InformHolder holder, int position, InformResponse.Inform item) {
        holder.mTvName.setText(item.getFileName());
        holder.mTvPatientName.setText(item.getPatientName());
        // createTime is a string that must parse as a long; text that is not a number makes
        // Long.parseLong throw a NumberFormatException.
        holder.mTvVolid.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(item.getCreateTime())));

        String signTitleName = item.getSignTitleName();
        int drawableId = item.getSignBackDrawableId();
        int colorId = item.getSignTextColor();
        switch (mType) {
            case 0:
                holder.mTvSign.setVisibility(View.VISIBLE);
                //批量签收功能
                holder.mTvBatchSign.setVisibility("AddQueue".equals(item.getP1()) ? View.VISIBLE : View.GONE);
                holder.mTvQr.setVisibility(View.GONE);
                holder.mTvOpera.setVisibility(View.GONE);
                holder.mTvSign.setText(signTitleName);
                holder.mTvSign.setBackgroundResource(drawableId);
                holder.mTvSign.setTextColor(colorId);
                break;
            case 1:
                // The QR button also depends on the UI config flag read when the adapter was
                // created.
                holder.mTvQr.setVisibility(isShowMiniQrButton? View.VISIBLE: View.GONE);
                holder.mTvSign.setVisibility(View.GONE);
                holder.mTvBatchSign.setVisibility(View.GONE);
                holder.mTvOpera.setVisibility(View.GONE);
                break;
            case 2:
                // Items whose fileType is "3" get no play button.
                if ("3".equals(item.getFileType())) {
                    holder.mTvOpera.setVisibility(View.GONE);
                } else {
                    holder.mTvOpera.setVisibility(View.VISIBLE);
                }
                holder.mTvQr.setVisibility(View.GONE);
                holder.mTvSign.setVisibility(View.GONE);
                holder.mTvBatchSign.setVisibility(View.GONE);
                break;
        }
        // These handlers call mOnOperaListener without a null check, so setOnOperaListener must be
        // called before any button can be clicked.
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
            // In check mode a row tap toggles the selection instead of opening the item.
            if (mOnItemClickListener != null && !isShowChecked) {
                mOnItemClickListener.onItemClick(v, position, item);
            }
            if (isShowChecked) {
                boolean isChecked = item.isChecked();
                item.setChecked(!isChecked);
                // Changing the checkbox also fires its change listener below, which reports the
                // new select-all state.
                holder.mCheck.setChecked(!isChecked);
            }
        });
        holder.mCheck.setVisibility(isShowChecked ? View.VISIBLE : View.GONE);
        // The listener is attached before setChecked runs below, so a recycled box whose earlier
        // state differs fires it during binding. It then writes back the same value and reports
        // the select-all state again. mOnCheckListener must be set before this point.
        holder.mCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setChecked(isChecked);
            if (!isChecked) {
                mOnCheckListener.onChecked(false);
            } else {
                // True is reported only when every displayed item is checked. For example, with 3
                // rows and 2 checked, checking the third reports true, while unchecking any row
                // reports false right away.
                for (InformResponse.Inform inform : list) {
                    if (!inform.isChecked()) {
                        mOnCheckListener.onChecked(false);
                        return;
                    }
                }
                mOnCheckListener.onChecked(true);
            }
        });
        holder.mCheck.setChecked(item.isChecked());
    }

    public void setOnOperaListener(OnOperaListener mOnOperaListener) {
        this.mOnOperaListener = mOnOperaListener;
    }

    public void setOnCheckListener(OnCheckListener mOnCheckListener) {
        this.mOnCheckListener = mOnCheckListener;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_inform;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new InformFilter();
        }
        return mFilter;
    }

    /**
     * 获取单页最多展示的数量
     */
    public Integer getMaxCount() {
        // The default of 20 is kept when the stored config is missing, has a null field, or holds
        // text that is not a number. Any exception returns 20, so "50" gives 50 and "abc" gives
        // 20.
        int count = 20;
        try {
            AppConfig config = SPUtil.get("APPCONFIG", AppConfig.class);
            count = Integer.parseInt(config.getExtendedField1());
        } catch (Exception e) {
            return count;
        }
        return count;
    }

    public static class InformHolder extends BaseViewHolder {
        private TextView mTvName;
        private TextView mTvPatientName;
        private TextView mTvVolid;
        private SccaText mTvSign;
        private TextView mTvBatchSign;
        private SccaText mTvQr;
        private SccaText mTvOpera;
        private CheckBox mCheck;

        public InformHolder(int position, View mConvertView) {
            super(position, mConvertView);
        }

        @Override
        protected void initView(int position, View mConvertView) {
            mCheck = (CheckBox) mConvertView.findViewById(R.id.adapter_inform_check);
            mTvName = (TextView) mConvertView.findViewById(R.id.adapter_inform_name);
            mTvPatientName = (TextView) mConvertView.findViewById(R.id.adapter_inform_tv_patient_name);
            mTvVolid = (TextView) mConvertView.findViewById(R.id.adapter_inform_tv_patient_volid);
            mTvSign = (SccaText) mConvertView.findViewById(R.id.adapter_inform_tv_sign);
            mTvBatchSign = (TextView) mConvertView.findViewById(R.id.adapter_inform_tv_batchsign);
            mTvQr = (SccaText) mConvertView.findViewById(R.id.adapter_inform_tv_qr);
            mTvOpera = (SccaText) mConvertView.findViewById(R.id.adapter_inform_tv_play);
        }
    }

    public class InformFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<InformResponse.Inform> resultList = new ArrayList<>();
            if (TextUtils.isEmpty(constraint)) {
                // An empty query copies the full backing list into a new list.
                resultList.addAll(mBackData);
            } else {
                int max = getMaxCount();
                // Only the exact constraint text "10086" selects items; any other text that is not
                // empty leaves the result empty.
                if ("10086".contentEquals(constraint)) {
                    // A limit of zero or less skips the limit and the isMeSign check, and returns
                    // the whole backing list.
                    if (max <= 0) {
                        filterResults.values = mBackData;
                        filterResults.count = mBackData.size();
                        return filterResults;
                    }
                    // The loop keeps the first max isMeSign items in order. For example, with max
                    // 20 and 30 such items among 50, it keeps the first 20.
                    for (int i = 0; i < mBackData.size(); i++) {
                        if (resultList.size() >= max) {
                            break;
                        }
                        InformResponse.Inform inform = mBackData.get(i);
                        if (inform.isMeSign()) {
                            resultList.add(inform);
                        }
                    }
                }
            }

            filterResults.values = resultList;
            filterResults.count = resultList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            list = (List<InformResponse.Inform>) results.values;
            // An empty result marks the data invalid instead of changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * 点击快捷方式运行回调
     */
    public interface OnOperaListener {

        void onOpera(OPERA opera, int position, InformResponse.Inform item);
    }

    /**
     * 点击 总选 回调
     */
    public interface OnCheckListener {
        void onChecked(boolean isChecked);
    }

    public enum OPERA {
        /**
         * Passed to OnOperaListener to say which row button was clicked.
         */
        SIGN, QR, PLAY
    }
}
