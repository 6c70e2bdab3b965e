/*
 * Shows a centered prompt with a content line and cancel and confirm buttons, built from a
 * DialogConfig passed in the fragment arguments under the key "config". The factories store the
 * config there. initData reads it back and overwrites only the texts that are non-empty, leaving
 * the layout's own text for the rest. setListener sends each button to the caller's listener, or
 * to dismiss() when none is set, and onStart then sizes the window. initData uses mTvContent, so
 * initView has to run before it.
 */
package cn.com.torromex.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.torromex.R;
import cn.com.torromex.base.BaseDialogFragment;
import cn.com.torromex.util.DimenUtil;

/**
 * <p>提示弹窗</p>
 */
public class TipDialog extends BaseDialogFragment {

    private TextView mTvContent;

    private View.OnClickListener mCancelListener;
    private View.OnClickListener mConfirmListener;

    /**
     * Default used when there are no arguments, as with the no-argument newInstance(); initData
     * replaces it with the config found in the arguments.
     */
    private DialogConfig mConfig = new DialogConfig();

    public static TipDialog newInstance() {
        return new TipDialog();
    }

    public static TipDialog newInstance(String content) {
        TipDialog dialog = new TipDialog();
        Bundle bundle = new Bundle();
        DialogConfig config = new DialogConfig();
        // An empty or null content is not stored, so newInstance("") shows the layout's default
        // content text.
        if (!TextUtils.isEmpty(content))
            config.setContent(content);
        bundle.putSerializable("config", config);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static TipDialog newInstance(DialogConfig config) {
        TipDialog dialog = new TipDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("config", config);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Listeners are kept only in fields and not in the arguments bundle, so they must be set on
     * the instance that is shown.
     */
    public TipDialog setCancelListener(View.OnClickListener listener) {
        this.mCancelListener = listener;
        return this;
    }

    public TipDialog setConfirmListener(View.OnClickListener listener) {
        this.mConfirmListener = listener;
        return this;
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.dialog_tip;
    }

    @Override
    protected void initView() {
        mTvContent = findView(R.id.dialog_tv_content);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            Object object = bundle.getSerializable("config");
            if (object != null) {
                mConfig = (DialogConfig) object;
            }
        }

        if (mConfig != null && !TextUtils.isEmpty(mConfig.getContent())) {
            mTvContent.setText(mConfig.getContent());
        }
        TextView cancelView = findView(R.id.dialog_tv_cancel);
        TextView confirmView = findView(R.id.dialog_tv_comfirm);
        if (mConfig != null) {
            if (!TextUtils.isEmpty(mConfig.getCancelText()))
                cancelView.setText(mConfig.getCancelText());
            if (!TextUtils.isEmpty(mConfig.getSubmitText()))
                confirmView.setText(mConfig.getSubmitText());
        }
    }

    @Override
    protected void setListener() {
        // Once a cancel listener is set, this button no longer dismisses the dialog on its own;
        // the listener has to call dismiss() if the dialog should close, and the confirm button
        // below works the same way.
        findView(R.id.dialog_tv_cancel).setOnClickListener(view -> {
            if (mCancelListener != null) {
                mCancelListener.onClick(view);
            } else {
                dismiss();
            }
        });
        findView(R.id.dialog_tv_comfirm).setOnClickListener(view -> {
            if (mConfirmListener != null) {
                mConfirmListener.onClick(view);
            } else {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = null;
        if (getDialog() != null)
            window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is DimenUtil.getWidth() less dip2px(16), and the centered gravity splits that
            // margin evenly between both sides; the height follows the content.
            params.width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(16));
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
            window.setAttributes(params);
        }
    }
}
