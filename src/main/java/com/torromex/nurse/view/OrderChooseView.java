/*
 * Two-option switch between the outer and inner service labels. Tapping one marks it selected with
 * the highlight colour, greys the other and reports 0 or 1 to the registered OnSelectListener.
 * setCheck selects a side from code by simulating a tap, so it takes the same path and also
 * notifies the listener.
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

public class OrderChooseView extends LinearLayout {

    private TextView mOuterServer;//外调服务
    private TextView mInnerServer;//内调服务
    private OnSelectListener mOnSelectListener;//选择监听

    public OrderChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_order,this);
        mOuterServer=(TextView)findViewById(R.id.outer_server);
        mInnerServer=(TextView)findViewById(R.id.inner_server);
        mOuterServer.setOnClickListener(mOnClickListener);
        mInnerServer.setOnClickListener(mOnClickListener);
    }


    public void setOnSelectListener(OnSelectListener onSelectListener){
        mOnSelectListener=onSelectListener;
    }


    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init() attaches it. Tapping the label that is already selected reports its index again.
     */
    View.OnClickListener mOnClickListener= v->{
        switch (v.getId()){
            case R.id.outer_server:
                mOuterServer.setSelected(true);
                mOuterServer.setTextColor(Color.parseColor("#17CB8E"));
                mInnerServer.setSelected(false);
                mInnerServer.setTextColor(Color.parseColor("#9A9A9A"));
                if(mOnSelectListener!=null){
                    mOnSelectListener.onSelect(0);
                }
                break;
            case R.id.inner_server:
                mInnerServer.setSelected(true);
                mInnerServer.setTextColor(Color.parseColor("#17CB8E"));
                mOuterServer.setSelected(false);
                mOuterServer.setTextColor(Color.parseColor("#9A9A9A"));
                if(mOnSelectListener!=null){
                    mOnSelectListener.onSelect(1);
                }
                break;
        }
    };

    /**
     * Register the listener first if the initial selection should be reported. Values other than 0
     * and 1 change nothing.
     */
    public void setCheck(int type){
        switch (type){
            case 0:
                mOuterServer.performClick();
                break;
            case 1:
                mInnerServer.performClick();
                break;
        }
    }


    public static interface OnSelectListener{
        void onSelect(int position);
    }
}
