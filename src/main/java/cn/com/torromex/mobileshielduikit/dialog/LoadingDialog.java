/*
 * A single shared loading overlay. The static showLoading calls write the message, cancelable flag
 * and dim flag into the fragment's arguments Bundle. If the dialog is already added they refresh
 * it in place; otherwise they show it synchronously under a fixed tag. sInstance is the shared
 * state: getInstance creates it lazily, onCreate points it at whichever fragment was actually
 * created, and onDestroy clears it only when it still refers to itself. A 15-second timer, posted
 * on the message TextView, dismisses the dialog; it is restarted on start and on every refresh,
 * and removed on destroy.
 */
package cn.com.torromex.mobileshielduikit.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.com.torromex.mobileshielduikit.R;
import cn.com.torromex.mobileshielduikit.base.BaseDialogFragment;
import cn.com.torromex.mobileshielduikit.util.LogUtils;

/**
 * Loading 弹窗
 */
public class LoadingDialog extends BaseDialogFragment {

    private static final String TAG = "LoadingDialog";

    // 单例持有，用于 disLoading()
    @SuppressLint("StaticFieldLeak")
    private static LoadingDialog sInstance;

    private static final String ARG_MSG = "arg_msg";
    private static final String ARG_CANCELABLE = "arg_cancelable";
    private static final String ARG_DIM = "arg_dim"; // 是否显示背景遮罩

    /**
     * Time in milliseconds before the dialog closes itself; each resetTimeout call starts the
     * count again from zero.
     */
    private static final long DEFAULT_TIMEOUT = 15000; // 15s兜底关闭

    private TextView tvMessage;

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The isAdded check makes a callback that fires after the dialog has already left its
            // FragmentManager do nothing.
            if (isAdded()) {
                LogUtils.info("LoadingDialog 超时自动关闭");
                dismissAllowingStateLoss();
            }
        }
    };

    // 静态默认调用（无参）
    public static void showLoading(FragmentManager manager) {
        // With no message the text view is hidden (see applyMessage). The dialog is not cancelable
        // and the background is dimmed; note that the one-message overload below defaults to
        // cancelable.
        showLoading(manager, null, false, true);
    }

    public static void showLoading(FragmentManager manager, String message) {
        showLoading(manager, message, true, true);
    }

    public static void showLoading(FragmentManager manager, String message, boolean cancelable) {
        showLoading(manager, message, cancelable, true);
    }

    public static void showLoading(FragmentManager manager, String message, boolean cancelable, boolean dim) {
        // A null manager makes the call a silent no-op, so nothing is shown and no arguments are
        // changed.
        if (manager == null) return;

        LoadingDialog dialog = getInstance();
        if (dialog == null) return;

        // 缓存参数到 args，保证配置变更后参数仍然有效
        Bundle args = dialog.getArguments();
        if (args == null) {
            args = new Bundle();
            dialog.setArguments(args);
        }
        // The arguments are written before branching, so a live refresh and any later initView,
        // initData or onStart all read the same values.
        args.putString(ARG_MSG, message);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        args.putBoolean(ARG_DIM, dim);

        // When already showing, the views are updated directly. applyDim only acts once the dialog
        // window exists, and resetTimeout pushes the auto-close back to a full 15 s from now.
        if (dialog.isAdded()) {
            // 已在显示：刷新参数即可
            dialog.applyMessage(message);
            dialog.setCancelable(cancelable);
            dialog.applyDim(dim);
            dialog.resetTimeout();
        } else {
            // 确保不会出现重复 Fragment 实例导致 tag 冲突
            Fragment old = manager.findFragmentByTag(TAG);
            // A different LoadingDialog still registered under the same tag is removed
            // synchronously first, so the manager holds at most one fragment with this tag.
            if (old instanceof LoadingDialog && old != dialog) {
                manager.beginTransaction().remove(old).commitNowAllowingStateLoss();
            }
            // showNow commits immediately, so isAdded is already true when this method returns,
            // and a repeat call takes the refresh branch.
            dialog.showNow(manager, TAG);
        }
    }

    /**
     * 关闭 Loading（dis = dismiss）
     */
    public static void disLoading() {
        // Does nothing when no instance exists or it is not added. dismissAllowingStateLoss still
        // works after the host has saved its state.
        if (sInstance == null) return;
        if (sInstance.isAdded()) {
            sInstance.dismissAllowingStateLoss();
        }
    }

    public static LoadingDialog getInstance() {
        if (sInstance == null) {
            sInstance = new LoadingDialog();
        }
        return sInstance;
    }

    /**
     * Reports whether the singleton is attached to a FragmentManager, not whether its window is
     * actually on screen.
     */
    public static boolean isShowing() {
        return sInstance != null && sInstance.isAdded();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment re-created by the framework becomes the singleton, so disLoading and
        // showLoading act on the instance that is really attached.
        sInstance = this;
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.dialog_loading ;
    }

    @Override
    protected void initView() {
        tvMessage = findView(R.id.loading_tv_message);

        Bundle args = getArguments();
        String msg = (args != null) ? args.getString(ARG_MSG) : null;
        applyMessage(msg);
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        // Missing arguments or a missing key both mean cancelable.
        boolean cancelable = args == null || args.getBoolean(ARG_CANCELABLE, true);
        setCancelable(cancelable);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {

            WindowManager.LayoutParams params = window.getAttributes();

            // 覆盖手机屏幕（全屏）
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;

            // 背景透明，居中显示
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(params);

            // 阴影开关：0=无阴影，0.3f=微阴影
            Bundle args = getArguments();
            // Dimming defaults to on when there are no arguments or the key is absent.
            boolean dim = args == null || args.getBoolean(ARG_DIM, true);
            applyDimToWindow(window,dim );
        }

        // 尽量避免点外部关闭（可选）
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }

        // Starts the auto-close timer each time the dialog starts; it relies on tvMessage already
        // being bound, otherwise no timer is posted.
        resetTimeout();
    }

    @Override
    public void onDestroy() {
        if (tvMessage != null) {
            // The pending timeout is removed before the view reference is dropped, so it cannot
            // fire against a destroyed fragment.
            tvMessage.removeCallbacks(timeoutRunnable);
        }
        // A destroyed older instance must not clear a newer singleton that already replaced it in
        // onCreate.
        if (sInstance == this) {
            sInstance = null;
        }
        tvMessage = null;
        super.onDestroy();
    }

    /**
     * 运行中动态改文字
     */
    public void setMessage(@Nullable String message) {
        // The message is saved in the arguments so a re-created view shows it again. If the view
        // is not bound yet, only this saved copy changes.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putString(ARG_MSG, message);
        applyMessage(message);
    }

    private void applyMessage(@Nullable String message) {
        // An empty or null message hides the text view entirely; for example, showLoading(manager)
        // leaves only the spinner area visible.
        if (tvMessage == null) return;
        if (TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        }
    }

    /**
     * 动态设置是否显示背景遮罩
     */
    public void setDim(boolean dim) {
        // Stored like the message so that onStart reapplies it. Without a dialog window the change
        // takes effect on the next start.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putBoolean(ARG_DIM, dim);
        applyDim(dim);
    }

    private void applyDim(boolean dim) {
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window == null) return;
        applyDimToWindow(window, dim);
    }

    /**
     * Dimming sets dimAmount to 0.3 and adds FLAG_DIM_BEHIND, and turning it off sets 0 and clears
     * the flag. setAttributes is needed for the edited params to reach the window.
     */
    private void applyDimToWindow(Window window, boolean dim) {
        WindowManager.LayoutParams params = window.getAttributes();
        if (dim) {
            params.dimAmount = 0.3f; // 微阴影
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            params.dimAmount = 0f;   // 无阴影
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(params);
    }

    private void resetTimeout() {
        // The timer is posted on tvMessage, so it needs a bound view. Removing first keeps a
        // single pending callback: a refresh 10 s after showing moves the close from 15 s to 25 s
        // after showing.
        if (tvMessage == null) return;
        tvMessage.removeCallbacks(timeoutRunnable);
        tvMessage.postDelayed(timeoutRunnable, DEFAULT_TIMEOUT);
    }
}
