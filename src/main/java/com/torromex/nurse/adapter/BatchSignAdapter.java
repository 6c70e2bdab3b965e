/*
 * Shows a mixed list, where each item may be a SourceDataResponse.SourceData or an
 * InformResponse.Inform, as rows with a title line and a type line. The base list adapter gets the
 * row layout from getLayoutId, builds holders through bindHoler and calls convert for each
 * position with that position's item.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.InformResponse;
import com.torromex.nurse.http.response.SourceDataResponse;

public class BatchSignAdapter extends BaseListAdapter<Object, BatchSignAdapter.BatchSignHolder> {
    public BatchSignAdapter(Context context) {
        super(context);
    }

    @Override
    public BatchSignHolder bindHoler(int viewType, View view) {
        return new BatchSignHolder(viewType, view);
    }

    @Override
    protected void convert(BatchSignHolder viewHolder, int position, Object data) {
        // Both labels start as empty strings, so an item of any other type shows a blank row
        // rather than the text left in a recycled view.
        String patienName = "", docTypeName = "";
        if (data instanceof SourceDataResponse.SourceData) {
            SourceDataResponse.SourceData item = (SourceDataResponse.SourceData) data;
            patienName = item.getPatientName();
            docTypeName = item.getDocTypeName();
        } else if (data instanceof InformResponse.Inform) {
            InformResponse.Inform item = (InformResponse.Inform) data;
            patienName = item.getPatientName();
            // An Inform has no document type, so its file name fills the type line.
            docTypeName = item.getFileName();
        }
        viewHolder.tvTitle.setText(patienName);
        viewHolder.tvType.setText(docTypeName);
    }

    @Override
    public int getLayoutId(int i) {
        return R.layout.adapter_batch_sign;
    }

    /**
     * Holds the title and type text views found in the inflated row, so convert can set them
     * without looking them up again.
     */
    public class BatchSignHolder extends BaseViewHolder {

        TextView tvTitle;
        TextView tvType;

        public BatchSignHolder(int i, View view) {
            super(i, view);
        }

        @Override
        protected void initView(int i, View view) {
            tvTitle = view.findViewById(R.id.adapter_batch_sign_tv_title);
            tvType = view.findViewById(R.id.adapter_batch_sign_tv_type);
        }
    }
}
