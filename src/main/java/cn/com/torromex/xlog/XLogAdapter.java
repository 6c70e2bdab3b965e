/*
 * Binds each LogFileInfo to a row showing its name and formatted size, and reports row taps to the
 * item click listener held by BaseListAdapter.
 */
package cn.com.torromex.xlog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.R;
import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.base.SccaOnClickListener;

public class XLogAdapter extends BaseListAdapter<LogFileInfo, XLogAdapter.XLogHolder> {
    public XLogAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_xlog;
    }

    @Override
    public XLogHolder bindHoler(int position, View view) {
        return new XLogHolder(position,view);
    }

    @Override
    protected void convert(XLogHolder mViewHolder, int position, LogFileInfo logFileInfo) {
        mViewHolder.tvName.setText(logFileInfo.getFileName());
        mViewHolder.tvSize.setText(logFileInfo.getFileSize());

        // The tap is handled in throttle, the method SccaOnClickListener leaves to subclasses;
        // position and item are captured at bind time, and a null listener makes the tap do
        // nothing.
        mViewHolder.mConvertView.setOnClickListener(new SccaOnClickListener() {
            @Override
            protected void throttle(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position, logFileInfo);
                }
            }
        });
    }

    public static class XLogHolder extends BaseViewHolder{
        TextView tvName;
        TextView tvSize;
        public XLogHolder(int position, View convertView) {
            super(position, convertView);
        }

        @Override
        protected void initView(int position, View convertView) {
            // Fills the holder's name and size fields from the row view, which convert then writes
            // to.
            tvName = convertView.findViewById(R.id.adapter_xlog_tv_name);
            tvSize = convertView.findViewById(R.id.adapter_xlog_tv_size);
        }
    }

}
