/*
 * Shows a centered dialog saying signing is still running in the background and how many records
 * remain unsigned, with one button that closes it. newInstance stores the count in the fragment
 * arguments. initData reads the count back into the text view that initView looked up, so it
 * relies on initView running first. onStart sizes the window once the dialog exists.
 */
package com.torromex.nurse.mvp.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.torromex.base.BaseDialogFragment;
import cn.com.torromex.util.DimenUtil;

import com.torromex.nurse.R;

public class SignQueueDialog extends BaseDialogFragment {

    private TextView mTvContent;
    private TextView mTvComfirm;


    /**
     * The count travels in the arguments bundle under the key "total". initData reads it with a
     * default of 0 when the key is absent.
     */
    public static SignQueueDialog newInstance(int total) {
        SignQueueDialog dialog = new SignQueueDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("total", total);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.dialog_sign_queue;
    }

    @Override
    protected void initView() {
        mTvContent = (TextView) findView(R.id.dialog_queue_tv_content);
        mTvComfirm = (TextView) findView(R.id.dialog_queue_tv_comfirm);
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        if (arguments!=null) {
            int total = arguments.getInt("total", 0);
            mTvContent.setText(String.format("后台签署中,当前还有%s条数据未签署",total));
        }
    }

    @Override
    protected void setListener() {
        mTvComfirm.setOnClickListener(v->dismiss());
    }


    @Override
    public void onStart() {
        super.onStart();
        // getDialog() and getWindow() are both null-checked before the window is styled, so when
        // either is missing the size, gravity and background are left unchanged.
        Window window = null;
        if (getDialog() != null) {
            window = getDialog().getWindow();
        }
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = (int) (DimenUtil.getWidth()-DimenUtil.dip2px(16.0F));
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
            window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
            window.setAttributes(attributes);
        }
    }

}
