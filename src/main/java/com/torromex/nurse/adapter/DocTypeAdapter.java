/*
 * Lists document types as single text rows, each showing its DocType's val, and passes a tapped
 * row's DocType and position to the item listener.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.DocTypeResponse;

public class DocTypeAdapter extends BaseListAdapter<DocTypeResponse.DocType, DocTypeAdapter.DocTypeHolder> {

    public DocTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public DocTypeHolder bindHoler(int viewType, View view) {
        return new DocTypeHolder(viewType, view);
    }

    @Override
    protected void convert(DocTypeHolder viewHolder, int position, DocTypeResponse.DocType docType) {
        viewHolder.mTvName.setText(docType.getVal());
        viewHolder.mConvertView.setOnClickListener((view) -> {
            if (mOnItemClickListener != null) {
                // Nothing happens on tap until a listener has been set.
                mOnItemClickListener.onItemClick(view, position, docType);
            }
        });
    }

    @Override
    public int getLayoutId(int i) {
        return R.layout.adapter_doc_type;
    }

    public static class DocTypeHolder extends BaseViewHolder {

        private TextView mTvName;

        public DocTypeHolder(int i, View view) {
            super(i, view);
        }

        @Override
        protected void initView(int i, View view) {
            // The row layout's root view is itself the TextView, so it is cast directly; a layout
            // with a different root would throw ClassCastException here.
            mTvName = (TextView) view;
        }
    }
}
