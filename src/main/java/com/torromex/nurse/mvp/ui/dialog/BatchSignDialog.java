/*
 * Shows batch-signing progress and its outcome in one dialog whose layout holds three panels:
 * progress, success and error. Progress arrives as local broadcasts with the action
 * "BATCH_SIGN_PROGRESS". The receiver reads the counts from the intent extras and switches which
 * panel is visible. The receiver is registered in initData and onResume and unregistered in
 * onPause and onDestroy, so updates reach the dialog only between resume and pause. Each confirm
 * button dismisses the dialog and then acts on the host only when it is a BatchSignActivity.
 */
package com.torromex.nurse.mvp.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.torromex.base.BaseDialogFragment;
import cn.com.torromex.util.DimenUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.mvp.ui.activity.BatchSignActivity;

/**
 * 批量签名弹窗
 */
public class BatchSignDialog extends BaseDialogFragment {

    /**
     * Progress panel, whose text shows current/total until a completed or error status hides it.
     */
    private View mSignRoot;
    private TextView mTvProgress;
    private TextView mTvConfirm;

    /**
     * Success panel, shown only when a broadcast reports status "completed".
     */
    private View mSignSuccessRoot;
    private TextView mTvSuccessMsg;
    private TextView mTvSuccessConfirm;

    /**
     * Error panel, shown when a broadcast reports status "error"; it holds the message extra plus
     * the signed and failed counts.
     */
    private View mSignErrorRoot;
    private TextView mTvErrorMsg;
    private TextView mTvSignedCount;
    private TextView mTvUnSignCount;
    private TextView mTvErrorComfirm;

    @Override
    protected int setResouceLayoutId() {
        return R.layout.dialog_batch_sign;
    }

    @Override
    protected void initView() {
        mSignRoot = findView(R.id.dialog_batch_sign_root);
        mTvProgress = findView(R.id.dialog_tv_progress);
        mTvConfirm = findView(R.id.dialog_tv_comfirm);
        // Placeholder until the first broadcast arrives, since no counts are known yet.
        mTvProgress.setText("批量签署中：0/0");

        //签名结果弹窗-成功状态
        mSignSuccessRoot = findView(R.id.dialog_batch_sign_success_root);
        mTvSuccessMsg = findView(R.id.dialog_tv_success_msg);
        mTvSuccessConfirm = findView(R.id.dialog_tv_success_comfirm);

        // 签名结果弹窗-失败状态
        mSignErrorRoot = findView(R.id.dialog_batch_sign_error_root);
        mTvErrorMsg = findView(R.id.dialog_tv_error_msg);
        mTvSignedCount = findView(R.id.dialog_error_tv_signed_count);
        mTvUnSignCount = findView(R.id.dialog_error_tv_unsign_count);
        mTvErrorComfirm = findView(R.id.dialog_tv_error_comfirm);
    }

    @Override
    protected void initData() {
        // 注册广播接收器
        registerReceiver();
    }

    /**
     * Runs on each progress broadcast. Missing int extras read as 0, and a missing status matches
     * neither named status, so only the progress text changes.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            int intExtra = intent.getIntExtra("current", 0);
            int intExtra1 = intent.getIntExtra("total", 0);
            int intExtra2 = intent.getIntExtra("signed", 0);
            int intExtra3 = intent.getIntExtra("failed", 0);
            String messageExtra = intent.getStringExtra("message");

            if("completed".equals(status)){
                mSignRoot.setVisibility(View.GONE);
                mSignErrorRoot.setVisibility(View.GONE);
                mSignSuccessRoot.setVisibility(View.VISIBLE);
                // The signed count fills the success text; for example, signed=12 gives
                // 共签署文件/数据12条.
                mTvSuccessMsg.setText(String.format("恭喜您，已完成批量签署任务，共签署文件/数据%s条，您可通过app签署列表查看", intExtra2));
            }

            if ("error".equals(status)) {
                mSignRoot.setVisibility(View.GONE);
                mSignSuccessRoot.setVisibility(View.GONE);
                mSignErrorRoot.setVisibility(View.VISIBLE);
                mTvErrorMsg.setText(messageExtra);
                mTvSignedCount.setText(String.valueOf(intExtra2));
                mTvUnSignCount.setText(String.valueOf(intExtra3));
            } else {
                // Every status other than "error", including "completed", also rewrites the
                // progress text; for example, current=3 and total=10 give 批量签署中：3/10.
                mTvProgress.setText(String.format("批量签署中：%d/%d", intExtra, intExtra1));
            }
        }
    };

    @Override
    protected void setListener() {
        // The progress and success confirm buttons both dismiss first and then finish the host
        // only when it is a BatchSignActivity. In any other host only the dialog closes.
        mTvConfirm.setOnClickListener(view -> {
            dismiss();
            // 关闭批量签名主页
            if (getActivity() instanceof BatchSignActivity) {
                getActivity().finish();
            }
        });

        mTvSuccessConfirm.setOnClickListener(v -> {
            dismiss();
            // 关闭批量签名主页
            if (getActivity() instanceof BatchSignActivity) {
                getActivity().finish();
            }
        });

        // The error confirm calls the host's own dismiss method instead of finishing it.
        mTvErrorComfirm.setOnClickListener(v -> {
            dismiss();
            if (getActivity() instanceof BatchSignActivity) {
                ((BatchSignActivity) getActivity()).dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is DimenUtil.getWidth() minus dip2px(16), cast to int; height wraps the
            // content, and the window is centred on the dialog background drawable.
            params.width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(16));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
            window.setAttributes(params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Any exception from registration is caught and ignored, so a failure leaves the dialog
     * without progress updates instead of crashing.
     */
    private void registerReceiver(){
        try {
            IntentFilter filter = new IntentFilter("BATCH_SIGN_PROGRESS");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(progressReceiver, filter);
        } catch (Exception e) {
        }
    }

    private void unregisterReceiver(){
        try {
            // Reached from both onPause and onDestroy, so it can run after the receiver is already
            // removed; any exception is caught and ignored.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(progressReceiver);
        } catch (Exception e) {
        }
    }
}
