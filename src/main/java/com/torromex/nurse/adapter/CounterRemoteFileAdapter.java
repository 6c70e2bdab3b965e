/*
 * Shows files as selectable rows. Each row shows the file name, a tinted background and a check
 * mark when the SignFile is selected. Tapping a row flips the flag on the item itself, redraws all
 * rows and passes the click on to the item listener. getChecked returns the files whose flag is
 * set.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.base.SccaOnClickListener;

import com.torromex.nurse.R;
import com.torromex.nurse.entity.SignFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class CounterRemoteFileAdapter extends BaseListAdapter<SignFile, CounterRemoteFileAdapter.CounterRemoteFileHolder> {

    public CounterRemoteFileAdapter(Context context) {
        super(context);
    }

    @Override
    public CounterRemoteFileHolder bindHoler(int viewType, View view) {
        return new CounterRemoteFileHolder(viewType, view);
    }

    @Override
    protected void convert(CounterRemoteFileHolder viewHolder, int position, SignFile signFile) {
        // Both branches set the color and the check mark explicitly, so a recycled row never keeps
        // the look of the item it showed before.
        if (signFile.isSelected()) {
            viewHolder.mConvertView.setBackgroundColor(Color.parseColor("#F2FCF9"));
            viewHolder.mImgSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mConvertView.setBackgroundColor(Color.WHITE);
            viewHolder.mImgSelected.setVisibility(View.GONE);
        }
        viewHolder.mTvName.setText(signFile.getFileName());
        viewHolder.mConvertView.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                // The flag lives on the shared SignFile, so the change outlasts rebinding and
                // shows up in getChecked.
                signFile.setSelected(!signFile.isSelected());
                // Every row is rebound before the listener runs, so the listener sees the list
                // already redrawn.
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position, signFile);
                }
            }
        });
    }

    /**
     * Returns a new ArrayList of the non-null selected files in list order; a null list gives an
     * empty list.
     */
    public ArrayList<SignFile> getChecked() {
        return ((ArrayList<SignFile>) Optional.ofNullable(list).orElse(Collections.emptyList())
                .stream()
                .filter(Objects::nonNull)
                .filter(SignFile::isSelected)
                .collect(Collectors.toCollection(ArrayList::new)));
    }


    @Override
    public int getLayoutId(int i) {
        return R.layout.adapter_counter_remote_file;
    }


    public static class CounterRemoteFileHolder extends BaseViewHolder {

        private ImageView mImgSelected;
        private TextView mTvName;

        public CounterRemoteFileHolder(int i, View view) {
            super(i, view);
        }

        @Override
        protected void initView(int i, View view) {
            mTvName = view.findViewById(R.id.adapter_remote_file_name);
            mImgSelected = view.findViewById(R.id.adapter_remote_file_selected);
        }
    }
}
