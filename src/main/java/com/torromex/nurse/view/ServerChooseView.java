/*
 * Two-choice selector inflated from layout_server. Tapping either option marks it selected in the
 * highlight color, greys the other, and reports 0 or 1 to an optional listener. setCheck() goes
 * through the same click path, so selecting in code also notifies the listener.
 */
package com.torromex.nurse.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.nurse.R;

/*
 *  内外网服务器选择控件
 */
public class ServerChooseView extends LinearLayout {

    private TextView mOuterServer, mInnerServer;

    private OnSelectListener mOnSelectListener;

    public interface OnSelectListener {
        void onSelect(int pos);
    }

    /**
     * Only the inflation constructor is provided, and init() wires both options right after super.
     */
    public ServerChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_server, this);
        mOuterServer = findViewById(R.id.outer_server);
        mInnerServer = findViewById(R.id.inner_server);
        mOuterServer.setOnClickListener(mOnClickListener);
        mInnerServer.setOnClickListener(mOnClickListener);
    }


    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    /**
     * Uses performClick so styling and the listener follow one path. Positions other than 0 and 1
     * are ignored.
     */
    public void setCheck(int pos) {
        switch (pos) {
            case 0:
                mOuterServer.performClick();
                break;
            case 1:
                mInnerServer.performClick();
                break;
        }

    }

    /**
     * Shared by both options and switched on the view id, so the listener gets 0 for the outer
     * view and 1 for the inner view.
     */
    View.OnClickListener mOnClickListener = (v) -> {
        switch (v.getId()) {
            case R.id.outer_server://外网
                mOuterServer.setSelected(true);
                mOuterServer.setTextColor(Color.parseColor("#17CB8E"));
                mInnerServer.setSelected(false);
                mInnerServer.setTextColor(Color.parseColor("#9A9A9A"));
                if (mOnSelectListener != null) {
                    mOnSelectListener.onSelect(0);
                }
                break;
            case R.id.inner_server://内网
                mInnerServer.setSelected(true);
                mInnerServer.setTextColor(Color.parseColor("#17CB8E"));
                mOuterServer.setSelected(false);
                mOuterServer.setTextColor(Color.parseColor("#9A9A9A"));
                if (mOnSelectListener != null) {
                    mOnSelectListener.onSelect(1);
                }
                break;
        }
    };


}
