/*
 * Adapter for source data rows that can switch into a multi-select mode for batch signing. It
 * keeps two lists: mBackData holds every loaded item, and the base class's list holds what is
 * shown, which in check mode is only items that isMeSign() accepts. setData, addData, clear and
 * showCheck keep the two lists in step. Checked state lives on the items themselves, so
 * getCheckIdList reads it back from the shown list, and OnCheckListener is told whether every
 * shown row is checked. SourceFilter rebuilds the shown list from mBackData, capped by
 * getMaxCount.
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
import cn.com.torromex.util.TimeUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.entity.AppConfig;
import com.torromex.nurse.http.response.SourceDataResponse.SourceData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 原始数据（护理记录）列表：支持勾选批量签名，过滤出可由我签署的数据
 */
public class SourceAdapter extends BaseListAdapter<SourceData, SourceAdapter.SourceHolder> implements Filterable {
    /**
     * A separate list, so structural changes to the shown list never shrink it; leaving check mode
     * or clearing a filter restores from here.
     */
    private final List<SourceData> mBackData = new ArrayList<>();// 已加载的全部数据

    private Filter mFilter;

    private OnCheckListener mOnCheckListener;

    /**
     * Read at call time by addData, showCheck and the row click handlers, so changing it alters
     * what an already-bound row does on its next tap.
     */
    private boolean isShowChecked = false;//是否显示选择框

    public SourceAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public void setData(List<SourceData> data) {
        super.setData(data);
        // mBackData is refilled as its own copy of data; a null argument leaves it empty.
        mBackData.clear();
        if (data != null) {
            mBackData.addAll(data);
        }
    }

    @Override
    public void addData(List<SourceData> data) {
        // In check mode only new items that isMeSign() accepts are shown, matching
        // showCheck(true), while mBackData gets them all; e.g. a page of 10 with 4 signable adds 4
        // rows and 10 backing items.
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
        // Appended after the base list is updated, so mBackData keeps load order for SourceFilter
        // and showCheck.
        mBackData.addAll(data);
    }

    @Override
    public void clear() {
        mBackData.clear();
        super.clear();
    }

    /**
     * 打开勾选时清空所有勾选，只显示我能签署的数据；关闭时恢复全部数据
     */
    public void showCheck(boolean isShowChecked) {
        this.isShowChecked = isShowChecked;
        List<SourceData> temp = new ArrayList<>();
        if (isShowChecked) {
            for (SourceData item : mBackData) {
                // Every backing item is unchecked, including items that will be hidden, so check
                // mode never starts with an old selection.
                item.setChecked(false);
                if (item.isMeSign()) {
                    temp.add(item);
                }
            }
        } else {
            // Leaving check mode restores all items in load order and leaves their checked flags
            // as they were.
            temp.addAll(mBackData);
        }
        // Calls super.setData directly; this class's setData would rebuild mBackData from temp and
        // lose the hidden items.
        super.setData(temp);
    }

    /**
     * 全选/全不选
     *
     * @param isChecked 是/否
     */
    public void setCheck(boolean isChecked) {
        // Acts only on the shown list, so items hidden by check mode or a filter keep their flags.
        if (list != null && !list.isEmpty()) {
            for (SourceData item : list) {
                item.setChecked(isChecked);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 当前显示的数据中被勾选的id，签名用
     */
    public List<String> getCheckIdList() {
        // A null list gives an empty result, null items and null ids are skipped, and each call
        // returns a new ArrayList that the caller may modify.
        return Optional.ofNullable(list).orElse(Collections.emptyList())
                .stream()
                .filter(Objects::nonNull)
                .filter(SourceData::isChecked)
                .map(SourceData::getId)
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public SourceHolder bindHoler(int position, View convertView) {
        return new SourceHolder(position, convertView);
    }

    @Override
    protected void convert(SourceHolder holder, int position, SourceData item) {
        holder.mTvName.setText(item.getPatientName());
        // 1:男 其他:女
        holder.mTvSex.setText("1".equals(item.getPatientSex()) ? "男" : "女");
        holder.mTvAge.setText(item.getPatientAge());
        holder.mTvFileName.setText(item.getDocTypeName());

        // 只有待签名（status 0）的数据显示签署状态
        if ("0".equals(item.getStatus())) {
            holder.mTvSign.setText(item.getSignTitleName());
            holder.mTvSign.setBackgroundResource(item.getSignBackDrawableId());
            holder.mTvSign.setTextColor(item.getSignTextColor());
            holder.mTvSign.setVisibility(View.VISIBLE);
        } else {
            holder.mTvSign.setVisibility(View.INVISIBLE);
        }

        // 勾选模式下点击条目切换勾选，否则打开详情
        holder.mConvertView.setOnClickListener(v -> {
            // In check mode the item click listener is skipped, so a tap only flips the checkbox,
            // and that fires the change listener below.
            if (mOnItemClickListener != null && !isShowChecked) {
                mOnItemClickListener.onItemClick(v, position, item);
            }
            if (isShowChecked) {
                boolean isChecked = item.isChecked();
                item.setChecked(!isChecked);
                // Setting the CheckBox also fires its change listener, which stores the same flag
                // again and reports the all-checked state.
                holder.mCheck.setChecked(!isChecked);
            }
        });
        holder.mCheck.setVisibility(isShowChecked ? View.VISIBLE : View.GONE);
        // 勾选变化时检查当前列表是否全部勾选，回调给总选框
        holder.mCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setChecked(isChecked);
            if (mOnCheckListener == null) {
                return;
            }
            // Unchecking reports false at once, while checking scans the whole shown list; e.g.
            // with 3 rows and 2 checked, false is reported until the third is ticked.
            if (!isChecked) {
                mOnCheckListener.onChecked(false);
            } else {
                for (SourceData data : list) {
                    if (!data.isChecked()) {
                        mOnCheckListener.onChecked(false);
                        return;
                    }
                }
                mOnCheckListener.onChecked(true);
            }
        });
        // Runs after the listener is attached, so when the recycled box held a different state,
        // the listener fires for this item with its own value.
        holder.mCheck.setChecked(item.isChecked());

        // createTime 为毫秒时间戳
        holder.mTvTime.setText(TextUtils.isEmpty(item.getCreateTime()) ? ""
                : TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(item.getCreateTime())));
    }

    public void setOnCheckListener(OnCheckListener mOnCheckListener) {
        this.mOnCheckListener = mOnCheckListener;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_source;
    }

    @Override
    public Filter getFilter() {
        // Created on first use, then the same instance is returned on every later call.
        if (mFilter == null) {
            mFilter = new SourceFilter();
        }
        return mFilter;
    }

    /**
     * 获取单次批量签署最多的数量
     */
    public Integer getMaxCount() {
        // Returns 20 when the saved APPCONFIG is missing, or when its extendedField1 is null or
        // not a number, because any exception returns the default; e.g. "50" gives 50. A value of
        // 0 or below is returned as is.
        int count = 20;
        try {
            AppConfig config = SPUtil.get("APPCONFIG", AppConfig.class);
            count = Integer.parseInt(config.getExtendedField1());
        } catch (Exception e) {
            return count;
        }
        return count;
    }

    public static class SourceHolder extends BaseViewHolder {
        private CheckBox mCheck;
        private TextView mTvName;
        private TextView mTvSex;
        private TextView mTvAge;
        private TextView mTvFileName;
        private TextView mTvTime;
        private TextView mTvSign;

        public SourceHolder(int position, View mConvertView) {
            super(position, mConvertView);
        }

        @Override
        protected void initView(int position, View mConvertView) {
            mCheck = (CheckBox) mConvertView.findViewById(R.id.adapter_source_check);
            mTvName = (TextView) mConvertView.findViewById(R.id.adapter_source_tv_name);
            mTvSex = (TextView) mConvertView.findViewById(R.id.adapter_source_tv_sex);
            mTvAge = (TextView) mConvertView.findViewById(R.id.adapter_source_tv_age);
            mTvFileName = (TextView) mConvertView.findViewById(R.id.adapter_source_tv_file_name);
            mTvTime = (TextView) mConvertView.findViewById(R.id.adapter_source_tv_time);
            mTvSign = (TextView) mConvertView.findViewById(R.id.adapter_source_tv_sign);
        }
    }

    /**
     * 约定的过滤词 "10086"：从全部数据中按顺序取出最多 getMaxCount() 条我能签署的数据；
     * 空过滤词恢复全部数据，其他过滤词结果为空
     */
    public class SourceFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<SourceData> resultList = new ArrayList<>();
            if (TextUtils.isEmpty(constraint)) {
                resultList.addAll(mBackData);
            } else if ("10086".contentEquals(constraint)) {
                int max = getMaxCount();
                for (SourceData item : mBackData) {
                    // The size check runs before each item, so at most max signable items are
                    // taken, in load order; e.g. max 20 with 35 signable items keeps the first 20,
                    // and max 0 or below takes all of them.
                    if (max > 0 && resultList.size() >= max) {
                        break;
                    }
                    if (item.isMeSign()) {
                        resultList.add(item);
                    }
                }
            }
            filterResults.values = resultList;
            filterResults.count = resultList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list becomes the new result list rather than mBackData itself, so later
            // edits to the shown list leave mBackData intact.
            list = (List<SourceData>) results.values;
            // Zero results invalidate the data set instead of only reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * 点击 总选 回调
     */
    public interface OnCheckListener {
        void onChecked(boolean isCheckedAll);
    }
}
