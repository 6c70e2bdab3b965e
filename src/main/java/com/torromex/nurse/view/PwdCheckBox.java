/*
 * Image button that flips a checked flag on each click and reports the new value to one optional
 * listener. setCheck changes the flag without notifying anyone.
 */
package com.torromex.nurse.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class PwdCheckBox extends AppCompatImageButton {

    public interface OnCheckedChangeListener {

        void onCheckedChanged(PwdCheckBox buttonView, boolean isChecked);

    }

    /**
     * Starts as checked, so the first click reports false.
     */
    private boolean mChecked = true;

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public PwdCheckBox(Context context) {
        super(context);
        init();
    }

    public PwdCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Toggling lives in this click listener. Calling setOnClickListener on this view later
        // replaces it, which stops both toggling and the callbacks.
        this.setOnClickListener(v -> {
            mChecked = !mChecked;
            if (mOnCheckedChangeListener != null) {
                // v is this view, because the listener is attached to this, so the cast holds.
                mOnCheckedChangeListener.onCheckedChanged((PwdCheckBox) v, mChecked);
            }
        });
    }

    public void setCheck(boolean isCheck) {
        this.mChecked = isCheck;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.mOnCheckedChangeListener = listener;
    }

}
