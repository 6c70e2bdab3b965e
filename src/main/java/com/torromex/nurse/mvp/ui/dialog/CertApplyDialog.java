/*
 * Tells the user no usable certificate was found and, on confirm, opens a certificate screen. The
 * factories store a message and optionally a type in the arguments. initData reads them into
 * mTvContent and mType. The confirm listener combines mType with UiConfigUtil.isCertNewStandard()
 * to pick the activity to open.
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
import com.torromex.nurse.mvp.ui.activity.CertActivity;
import com.torromex.nurse.mvp.ui.activity.CertApplyH5Activity;
import com.torromex.nurse.mvp.ui.activity.CloudCertApplyH5Activity;
import com.torromex.nurse.util.UiConfigUtil;

public class CertApplyDialog extends BaseDialogFragment {

    private TextView mTvContent;

    /**
     * Route selector read from the "type" argument; it is 1 when the argument is absent, and only
     * the value 2 changes the route.
     */
    private int mType;

    /**
     * Stores only the default message, so mType falls back to 1 in initData.
     */
    public static CertApplyDialog newInstance() {
        CertApplyDialog certApplyDialog = new CertApplyDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", "未检测到有效证书，请前往申请或更新证书");
        certApplyDialog.setArguments(bundle);
        return certApplyDialog;
    }

    public static CertApplyDialog newInstance(int type) {
        CertApplyDialog certApplyDialog = new CertApplyDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", "未检测到有效证书，请前往申请或更新证书");
        bundle.putInt("type", type);
        certApplyDialog.setArguments(bundle);
        return certApplyDialog;
    }

    /**
     * A null msg still shows the default prompt, because getString with a default also replaces a
     * stored null.
     */
    public static CertApplyDialog newInstance(String msg) {
        CertApplyDialog certApplyDialog = new CertApplyDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", msg);
        certApplyDialog.setArguments(bundle);
        return certApplyDialog;
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.dialog_apply;
    }

    @Override
    protected void initView() {
        mTvContent = findView(R.id.dialog_tv_content);
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String message = arguments.getString("message", "未检测到有效证书，请前往申请或更新证书");
            mTvContent.setText(message);
            // mType stays 0 when there are no arguments at all, which also takes the non-2 route.
            mType = arguments.getInt("type", 1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(16));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
            window.setAttributes(params);
        }
    }

    @Override
    protected void setListener() {
        findView(R.id.dialog_tv_cancel).setOnClickListener(v -> dismiss());
        // Dismisses before navigating. Under the new standard, type 2 opens
        // CloudCertApplyH5Activity and any other type opens CertApplyH5Activity; otherwise
        // CertActivity opens whatever the type.
        findView(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dismiss();
            if (UiConfigUtil.isCertNewStandard()) {
                if (mType == 2) {
                    skip(CloudCertApplyH5Activity.class);
                } else {
                    skip(CertApplyH5Activity.class);
                }
            } else {
                skip(CertActivity.class);
            }
        });
    }
}
