/*
 * Shows a fixed error summary for a batch-signing run. newInstance packs the signed count, failed
 * count and message into the fragment arguments, initData copies them into the three text views,
 * and the confirm button only dismisses.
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

public class BatchSignErrorDialog extends BaseDialogFragment {

    private TextView mTvMessage;
    private TextView mTvSignedCount;
    private TextView mTvUnSignCount;

    /**
     * Values go through arguments so they survive the system recreating the fragment.
     */
    public static BatchSignErrorDialog newInstance(int signed, int failed, String message) {
        BatchSignErrorDialog dialog = new BatchSignErrorDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("signed", signed);
        bundle.putInt("failed", failed);
        bundle.putString("message", message);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.dialog_batch_sign_error;
    }

    @Override
    protected void initView() {
        mTvMessage = findView(R.id.dialog_tv_error_msg);
        mTvSignedCount = findView(R.id.dialog_error_tv_signed_count);
        mTvUnSignCount = findView(R.id.dialog_error_tv_unsign_count);
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        // Arguments are null only when the dialog is built without newInstance; the views then
        // keep their layout text.
        if (arguments != null) {
            int signed = arguments.getInt("signed", 0);
            int failed = arguments.getInt("failed", 0);
            // Bundle.getString with a default returns that default both when the key is absent and
            // when a null was stored, so newInstance(…, null) shows the network-failure text.
            String message = arguments.getString("message", "很抱歉，由于网络原因，批量签署任务执行失败。");

            mTvMessage.setText(message);
            mTvSignedCount.setText(String.valueOf(signed));
            mTvUnSignCount.setText(String.valueOf(failed));
        }
    }

    @Override
    protected void setListener() {
        findView(R.id.dialog_tv_error_comfirm).setOnClickListener(v -> dismiss());
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Same sizing as the other dialogs: width is DimenUtil.getWidth() minus dip2px(16),
            // height wraps the content, and the window is centred.
            params.width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(16));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
            window.setAttributes(params);
        }
    }
}
