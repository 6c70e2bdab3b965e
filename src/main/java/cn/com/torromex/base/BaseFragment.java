/*
 * Base fragment that runs subclass hooks in lifecycle order and offers shared helpers for opening
 * activities, a loading dialog, toasts and a title bar. beforeSetView runs in onCreate,
 * setResouceLayoutId in onCreateView, initView in onViewCreated, and initData then setListener in
 * onActivityCreated. mContext comes from onCreate and backs navigation, loading and toasts, while
 * mContent is the inflated root that findView and the title bar helpers search. The title bar
 * helpers expect the layout to contain views with the title_bar_root and title_bar_tv_title ids. A
 * single loading dialog is kept, and mLoadVersion lets dissTips cancel a show that is still
 * queued.
 */
package cn.com.torromex.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.com.torromex.R;

import com.aries.ui.widget.progress.UIProgressDialog;

/**
 * 包含 loading toast skip 等基础方法
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mContext;
    protected View mContent;
    private UIProgressDialog mLoadDialog;
    /**
     * Raised by each dissTips; a posted showLoadTips runnable that captured an older value does
     * nothing.
     */
    private int mLoadVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Called before the view exists, so it must not use mContent or findView.
        beforeSetView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int resouceLayoutId = setResouceLayoutId();
        if (resouceLayoutId != 0) {
            mContent = inflater.inflate(resouceLayoutId, container, false);
        }
        return mContent == null ? super.onCreateView(inflater, container, savedInstanceState) : mContent;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        setListener();
    }

    protected <V extends View> V findView(int id) {
        // Requires a non-zero layout id; with mContent null this throws NullPointerException.
        return mContent.findViewById(id);
    }

    /**
     * 页面挑战
     *
     * @param clazz 跳转页面
     */
    public void skip(Class<?> clazz) {
        skip(clazz, null);
    }

    /**
     * 页面挑战
     *
     * @param clazz  跳转页面
     * @param bundle 携带数据
     */
    public void skip(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(mContext, clazz);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    public static final int mRequestCode = 10086;
    /**
     * Time of the last accepted skipForResult; it starts at 0, so the first call passes.
     */
    private long mActionTime;

    /**
     * 页面挑战
     *
     * @param clazz 跳转到页面
     */
    public void skipForResult(Class<?> clazz) {
        skipForResult(mRequestCode, clazz, null);
    }

    /**
     * 页面挑战
     *
     * @param clazz  跳转到页面
     * @param bundle 携带数据
     */
    public void skipForResult(Class<?> clazz, Bundle bundle) {
        skipForResult(mRequestCode, clazz, bundle);
    }

    /**
     * 页面挑战
     *
     * @param requestCode requestCode
     * @param clazz       跳转到页面
     */
    public void skipForResult(int requestCode, Class<?> clazz) {
        skipForResult(requestCode, clazz, null);
    }


    /**
     * 页面挑战
     *
     * @param requestCode requestCode
     * @param clazz       跳转到页面
     * @param bundle      携带数据
     */
    public void skipForResult(int requestCode, Class<?> clazz, Bundle bundle) {
        // Ignores calls under 1000 ms apart: after one is accepted at t=5000, a call at t=5600 is
        // dropped without notice and one at t=6000 proceeds.
        if (System.currentTimeMillis() - mActionTime < 1000)
            return;
        mActionTime = System.currentTimeMillis();
        Intent intent = new Intent(mContext, clazz);
        if (bundle != null)
            intent.putExtras(bundle);
        // Launched from the host activity, so the result is delivered to that activity's
        // onActivityResult.
        mContext.startActivityForResult(intent, requestCode);
    }

    /**
     * @return void
     * @description 修改 状态栏颜色
     */
    public void setStatusBarColor(int color) {
        // Uses getActivity directly, so the fragment must be attached when this is called.
        Window window = getActivity().getWindow();
        //取消状态栏透明
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //添加Flag把状态栏设为可绘制模式
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(color);
    }

    /**
     * 设置标题栏 + 状态栏颜色
     */
    public void setTitleBgColor(int color) {
        // Throws NullPointerException if the inflated layout has no title_bar_root view.
        View title_bar_root = findView(R.id.title_bar_root);
        title_bar_root.setBackgroundColor(color);
        setStatusBarColor(color);
    }


    /**
     * 设置标题栏 title 字体颜色
     */
    public void setTitleBarColor(int themeColor) {
        TextView title_bar_tv_title = findView(R.id.title_bar_tv_title);
        title_bar_tv_title.setTextColor(themeColor);
    }

    /**
     * 设置标题栏 标题
     */
    public void setTitle(int res) {
        setTitle(getString(res));
    }

    /**
     * 设置标题栏 标题
     */
    public void setTitle(CharSequence sequence) {
        // Needs a TextView with id title_bar_tv_title in mContent; if that view is missing,
        // setText throws.
        TextView title_bar_tv_title = findView(R.id.title_bar_tv_title);
        title_bar_tv_title.setText(sequence);
    }


    /**
     * 展示默认loading dialog
     *
     * @param msg        msg
     * @param cancelable cancelable
     */
    public void showLoadTips(final String msg, final boolean cancelable) {
        // new Handler() binds to the calling thread's Looper, so callers must be on a Looper
        // thread; the dialog work runs on a later pass of that loop.
        final Handler handler = new Handler();
        final int version = mLoadVersion;
        handler.post(() -> {
            // Example: version 7 is captured here and dissTips raises the field to 8 before this
            // runs, so it returns and no dialog is shown.
            if (version != mLoadVersion)
                return;
            // A dialog already on screen is kept and only its text is updated; it is rebuilt only
            // when it lacks a message view.
            if (mLoadDialog != null && mLoadDialog.isShowing()) {
                if (!TextUtils.isEmpty(msg)) {

                    TextView message = mLoadDialog.getMessage();
                    if (message != null)
                        message.setText(msg);
                    else {
                        mLoadDialog.dismiss();
                        mLoadDialog = new UIProgressDialog.WeBoBuilder(mContext)
                                .setMessage(msg)
                                .setCanceledOnTouchOutside(cancelable)
                                .create();
                    }
                } else {
                    // A null or empty msg blanks the existing text rather than leaving the
                    // previous message.
                    TextView message = mLoadDialog.getMessage();
                    if (message != null)
                        message.setText("");
                    else {
                        mLoadDialog.dismiss();
                        mLoadDialog = new UIProgressDialog.WeBoBuilder(mContext)
                                .setCanceledOnTouchOutside(cancelable)
                                .create();
                    }
                }
            } else {
                UIProgressDialog.WeBoBuilder weBoBuilder = new UIProgressDialog.WeBoBuilder(mContext)
                        .setCanceledOnTouchOutside(cancelable);
                if (!TextUtils.isEmpty(msg))
                    weBoBuilder.setMessage(msg);
                mLoadDialog = weBoBuilder.create();
            }
            mLoadDialog.show();
        });
    }

    /**
     * 关闭默认的loading dialog
     */
    public void dissTips() {
        // Incremented before dismissal, so any show still waiting in the handler queue is
        // cancelled too.
        mLoadVersion++;
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
    }

    /**
     * 提示
     *
     * @param msg
     */
    public void toast(final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // Posted through runOnUiThread so callers on background threads are allowed; empty
            // messages are skipped.
            mContext.runOnUiThread(() -> Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show());
        }
    }

    /**
     * 在创建视图之前调用
     */
    protected void beforeSetView() {

    }

    /**
     * 资源布局文件
     *
     * @return
     */
    protected abstract int setResouceLayoutId();

    /**
     * 初始化控件
     */
    protected abstract void initView();


    /**
     * 初始化数据
     */
    protected abstract void initData();


    /**
     * 设置监听
     */
    protected abstract void setListener();

}
