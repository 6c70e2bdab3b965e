/*
 * Keeps the files added to a counter-sign flow. Callers can test hasData before add to avoid
 * duplicates. Each row shows a file name, and its delete icon removes that entry and reports the
 * remaining count through OnCountListener. Entries without a file uid have their name treated as a
 * path, while entries with a uid show the name as stored.
 */
package com.torromex.nurse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.base.SccaOnClickListener;

import com.torromex.nurse.R;
import com.torromex.nurse.entity.SignFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Description 会签界面流程添加的 已添加文件
 */
public class CounterFileAdapter extends BaseListAdapter<SignFile, CounterFileAdapter.CounterFileHolder> {

    int orderType = 0;
    private OnCountListener mOnCountListener;

    public CounterFileAdapter(Context context) {
        super(context);
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
        notifyDataSetChanged();
    }

    /**
     * A stored entry without a uid matches on file name alone; one with a uid must match both uid
     * and name. For example, a stored entry with an empty uid and the name "a.pdf" matches a
     * candidate named "a.pdf" whatever the candidate's uid.
     */
    public boolean hasData(SignFile signFile) {
        for (SignFile data : list) {
            if (TextUtils.isEmpty(data.getFileUid())) {
                if (data.getFileName().equals(signFile.getFileName())) {
                    return true;
                }
            } else if (data.getFileUid().equals(signFile.getFileUid())) {
                if (data.getFileName().equals(signFile.getFileName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates the list on first use, so add also works before any data has been set.
     */
    public void add(SignFile signFile) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(signFile);
    }

    @Override
    public CounterFileHolder bindHoler(int viewType, View view) {
        return new CounterFileHolder(viewType, view);
    }

    @Override
    protected void convert(CounterFileHolder viewHolder, int position, SignFile file) {
        // With no uid, only the last path segment is shown; for example, "/sdcard/docs/a.pdf"
        // displays as "a.pdf".
        if (TextUtils.isEmpty(file.getFileUid())) {
            viewHolder.mTvName.setText(new File(file.getFileName()).getName());
        } else {
            viewHolder.mTvName.setText(file.getFileName());
        }
        viewHolder.mImgDelete.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                // Removes the entry at the position this row was bound to, redraws all rows, then
                // reports the new size.
                list.remove(position);
                notifyDataSetChanged();
                if (mOnCountListener != null) {
                    mOnCountListener.onCount(list == null ? 0 : list.size());
                }
            }
        });
    }

    /**
     * The collector builds an ArrayList, which the cast relies on; null entries and unselected
     * files are left out.
     */
    public ArrayList<SignFile> getChecked() {
        return ((ArrayList<SignFile>) Optional.ofNullable(list).orElse(Collections.emptyList())
                .stream()
                .filter(Objects::nonNull)
                .filter(SignFile::isSelected)
                .collect(Collectors.toCollection(ArrayList::new)));
    }

    public void setOnCountListener(OnCountListener onCountListener) {
        mOnCountListener = onCountListener;
    }

    @Override
    public int getLayoutId(int i) {
        return R.layout.adapter_counter_file;
    }

    /**
     * Receives the number of files left after a row is deleted.
     */
    public interface OnCountListener {
        void onCount(int count);
    }

    public static class CounterFileHolder extends BaseViewHolder {

        private TextView mTvName;
        private ImageView mImgDelete;

        public CounterFileHolder(int i, View view) {
            super(i, view);
        }

        @Override
        protected void initView(int i, View view) {
            mTvName = view.findViewById(R.id.adapter_file_name);
            mImgDelete = view.findViewById(R.id.adapter_file_delete);
        }
    }
}
