/*
 * Shows a list of hospital names with an optional delete icon on each row, and filters that list
 * by a text query. setData stores the full list as a backing copy next to the base adapter's
 * displayed list. HospitalFilter always searches the backing list and then swaps the result into
 * the displayed list. Delete and row clicks are passed to listeners, together with the position
 * and item from the moment the row was bound.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.BaseAdapter;
import cn.com.torromex.base.BaseViewHolder;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.HospitalResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * 用户所属医院
 */
public class HospitalAdapter extends BaseAdapter<HospitalResponse.Hospital, HospitalAdapter.HospitalHolder> implements Filterable {
    /**
     * 是否显示删除按钮
     */
    private boolean showDelete = false;
    /**
     * Full, unfiltered hospital list that the filter always searches; it is set only through
     * setData, so it stays null until setData has been called.
     */
    private List<HospitalResponse.Hospital> mBackData;
    private Filter mFilter;
    private OnDeleteListener mOnDeleteListener;

    public HospitalAdapter(Context mContext) {
        super(mContext);
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    @Override
    public void setData(List<HospitalResponse.Hospital> data) {
        super.setData(data);
        // The same reference goes to the backing field, so a later filter starts from this whole
        // list, not from an earlier filtered result.
        mBackData = data;
    }

    @Override
    public void remove(HospitalResponse.Hospital obj) {
        super.remove(obj);
        // Removing the hospital from the backing list as well stops it from coming back the next
        // time the filter runs.
        mBackData.remove(obj);
    }

    @Override
    protected void convert(HospitalHolder holder, int position, HospitalResponse.Hospital item) {
        holder.mTvHospital.setText(item.getName());
        // Visibility is set on every bind, so a recycled row never keeps the delete icon from an
        // earlier showDelete state.
        holder.mImgDelete.setVisibility(showDelete ? View.VISIBLE : View.GONE);

        // The lambda keeps this bind's position and item; binding the view again replaces the
        // listener, so a click always reports the row's current data.
        holder.mImgDelete.setOnClickListener(v -> {
            if (mOnDeleteListener != null) {
                mOnDeleteListener.delete(position, item);
            }
        });

        holder.mConvertView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position, item);
            }
        });
    }

    @Override
    public HospitalHolder bindHoler(int position, View convertView) {
        return new HospitalHolder(position, convertView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_hospital;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created lazily and reused, so repeated filter calls go through
        // the same Filter object.
        if (mFilter == null) {
            mFilter = new HospitalFilter();
        }
        return mFilter;
    }

    public void setOnDeleteListener(OnDeleteListener mOnDeleteListener) {
        this.mOnDeleteListener = mOnDeleteListener;
    }

    public static class HospitalHolder extends BaseViewHolder {
        private TextView mTvHospital;
        private ImageView mImgDelete;

        public HospitalHolder(int position, View convertView) {
            super(position, convertView);
        }

        @Override
        protected void initView(int position, View convertView) {
            mTvHospital = (TextView) convertView.findViewById(R.id.adapter_tv_hospital);
            mImgDelete = (ImageView) convertView.findViewById(R.id.adapter_img_delete);
        }
    }

    public interface OnDeleteListener {
        void delete(int position, HospitalResponse.Hospital obj);
    }

    public class HospitalFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<HospitalResponse.Hospital> results;
            // An empty or null query returns the backing list itself as the result, which restores
            // the full list.
            if (TextUtils.isEmpty(constraint)) {
                results = mBackData;
            } else {
                results = new ArrayList<>();
                String charString = constraint.toString().toLowerCase();

                Optional.ofNullable(mBackData).orElse(Collections.emptyList())
                        .stream()
                        .filter(hospitalInfo -> hospitalInfo != null && hospitalInfo.getName() != null)
                        .filter(hospitalInfo -> {
                            String hospitalName = hospitalInfo.getName().toLowerCase();
                            // The match ignores case and works in both directions. For example,
                            // the query "hosp" matches "City Hospital" because the name contains
                            // it, and the query "city hospital east" also matches it because the
                            // query contains the name.
                            return hospitalName.contains(charString) || charString.contains(hospitalName);
                        }).forEach(results::add);

            }
            filterResults.values = results;
            filterResults.count = results.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list replaces the displayed list, while the backing list stays whole
            // for the next query.
            list = (List<HospitalResponse.Hospital>) results.values;
            notifyDataSetChanged();
        }
    }
}
