/*
 * Preview box that shows either a formatted date or a signet image, and each call to setTime or
 * setSign replaces the previous content. Click listeners attach to views inside the current
 * content, so they must be set after the content call and set again after each switch.
 */
package com.torromex.nurse.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.TimeUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.SignetResponse;

public class DragPreViewView extends LinearLayout {

    private View vCancel;
    private View vChange;
    public DragPreViewView(Context context) {
        super(context);
        init();
    }

    public void init(){
        setOrientation(VERTICAL);
    }

    /**
     * Formats time with the pattern yyyy年MM月dd日 through TimeUtil. This layout has no change view,
     * so vChange is left as it was.
     */
    public void setTime(long time){
        removeAllViews();
        View view= LayoutInflater.from(getContext()).inflate(R.layout.layout_outer_preview_time,this,false);
        TextView tvTime = (TextView)view.findViewById(R.id.outer_preview_tv_time);
        vCancel=view.findViewById(R.id.outer_preview_img_cancel);
        tvTime.setText(TimeUtil.getTime("yyyy年MM月dd日",time));
        addView(view);
    }

    public void setSign(SignetResponse.Signet signet){
        removeAllViews();
        View view=LayoutInflater.from(getContext()).inflate(R.layout.layout_outer_preview_sign,this,false);
        vCancel=view.findViewById(R.id.outer_preview_v_cancel);
        vChange=view.findViewById(R.id.outer_preview_v_change);
        ImageView mSign=(ImageView)view.findViewById(R.id.outer_preview_img_sign);
        mSign.setImageBitmap(BitmapUtil.base642Bitmap(signet.getImgData()));
        addView(view);
    }

    public void setDelectListener(OnClickListener listener){
        vCancel.setOnClickListener(listener);
    }

    /**
     * Needs setSign to have run first, since only that layout supplies vChange.
     */
    public void setChangeListener(OnClickListener listener){
        vChange.setOnClickListener(listener);
    }
}
