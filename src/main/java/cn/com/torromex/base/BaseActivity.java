/*
 * Abstract base for the app's activities. onCreate runs a fixed sequence: beforeSetView, the
 * optional layout, registration with ActivityController, then initView, initData and setListener.
 * The helpers below drive a title bar through fixed title_bar_* view ids, so they assume the
 * subclass layout contains those views. Both launch helpers share one one-second debounce
 * timestamp. The loading dialog uses a version counter so a pending show is dropped after a
 * dismiss. onPressBack lets a subclass choose how the back key behaves.
 */
package cn.com.torromex.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.torromex.R;
import cn.com.torromex.util.DimenUtil;

import com.aries.ui.widget.progress.UIProgressDialog;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Default request code used by the skipForResult overloads that take no requestCode; the
     * caller matches it when the result comes back.
     */
    public static final int mRequestCode = 10086;
    /**
     * Default result code used by setBackWithResult(Bundle).
     */
    public static final int mResultCode = 12306;

    /**
     * Always the same object as this. It is assigned first in onCreate so every hook and helper
     * can use it as the Context; it is null before onCreate.
     */
    protected BaseActivity mContext;

    /**
     * Time of the last accepted skip or skipForResult. Both methods share it, so one window covers
     * every launch from this activity.
     */
    private long mActionTime;
    /**
     * Time of the first back press in double-press-to-exit mode; it is 0 until the first press.
     */
    private long mLastBackTime;
    private UIProgressDialog mLoadDialog;
    /**
     * Incremented by dissTips. showLoadTips captures it before posting, so a show queued before a
     * dismiss is dropped. volatile makes a write on one thread visible to the posted task.
     */
    private volatile int mLoadVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any hook runs, so beforeSetView can already use mContext.
        mContext = this;
        beforeSetView();
        int linid = setResouceLayoutId();
        // A return of 0 skips setContentView; findView then finds no title bar or content views.
        if (linid != 0) {
            setContentView(linid);
        }
        // Registered under its class name, so a second live instance of the same class replaces
        // the first entry in the controller.
        ActivityController.newInstance().add(mContext);
        // initView runs after setContentView so findView can resolve ids; initData and setListener
        // follow in that order.
        initView();
        initData();
        setListener();
    }

    /**
     * 表示在初始化之前做一些准备工作
     */
    protected void beforeSetView() {

    }


    /**
     * 表示 xml 的id，返回0时不设置布局
     */
    protected abstract int setResouceLayoutId();

    /**
     * 表示 初始化控件 必须依赖于上面的 函数
     */
    protected abstract void initView();

    /**
     * 表示 初始化数据 必须依赖于上面的 函数
     */
    protected abstract void initData();

    /**
     * 表示 设置点击 必须依赖于上面的 函数
     */
    protected abstract void setListener();

    /**
     * 表示按返回键处理的方式
     *
     * @return 0表示默认 1表示双击退出应用，2表示拦截返回键
     */
    public int onPressBack() {
        // Returning 0 keeps the platform back behaviour; onKeyDown switches on this value.
        return 0;
    }

    protected <V extends View> V findView(int id) {
        // Unchecked cast. A mismatched type fails with ClassCastException at the caller's
        // assignment, and an unknown id returns null.
        return (V) findViewById(id);
    }


    /********************************
     * 返回按钮相关
     *********************************/

    public void hiddenBackListener() {
        // Throws NullPointerException if the layout has no title_bar_img_back.
        final ImageView back = findView(R.id.title_bar_img_back);
        back.setVisibility(View.GONE);
    }

    public void addBackListener() {
        // Uses the is_dark=false icon and finishes this activity on click.
        addBackListener(false, v -> {
            finish();
        });
    }

    public void addBackListener(View.OnClickListener listener) {
        addBackListener(false, listener);
    }

    public void addBackListener(boolean is_dark) {
        // true selects ic_white_back and false selects ic_dark_back.
        addBackListener(is_dark ? R.drawable.ic_white_back : R.drawable.ic_dark_back, v -> {
            finish();
        });
    }

    public void addBackListener(boolean is_dark, View.OnClickListener listener) {
        addBackListener(is_dark ? R.drawable.ic_white_back : R.drawable.ic_dark_back, listener);
    }

    /**
     * Every back overload ends here. The view is made visible again because hiddenBackListener may
     * have set it to GONE.
     */
    public void addBackListener(int resourceId, View.OnClickListener listener) {
        final ImageView back = findView(R.id.title_bar_img_back);
        back.setVisibility(View.VISIBLE);
        back.setImageResource(resourceId);
        back.setOnClickListener(listener);
    }

    /********************************
     * 跳转事件相关
     *********************************/

    public void skip(Class<?> clazz) {
        skip(clazz, null);
    }

    public void skip(Class<?> clazz, Bundle data) {
        // 1秒内的重复跳转忽略
        if (Math.abs(System.currentTimeMillis() - this.mActionTime) < 1000) {
            return;
        }

        // Updated only for accepted launches, so ignored taps do not extend the window.
        this.mActionTime = System.currentTimeMillis();
        Intent intent = new Intent(mContext, clazz);
        if (data != null) {
            intent.putExtras(data);
        }
        mContext.startActivity(intent);
    }

    public void skipForResult(Class<?> clazz) {
        skipForResult(mRequestCode, clazz, null);
    }

    public void skipForResult(Class<?> clazz, Bundle data) {
        skipForResult(mRequestCode, clazz, data);
    }

    public void skipForResult(int requestCode, Class<?> clazz) {
        skipForResult(requestCode, clazz, null);
    }

    public void skipForResult(int requestCode, Class<?> clazz, Bundle data) {
        // Shares mActionTime with skip, so a skip followed by skipForResult within one second
        // drops the second launch.
        if (Math.abs(System.currentTimeMillis() - mActionTime) < 1000) {
            return;
        }

        mActionTime = System.currentTimeMillis();
        Intent intent = new Intent(mContext, clazz);
        if (data != null) {
            intent.putExtras(data);
        }
        mContext.startActivityForResult(intent, requestCode);
    }

    /**
     * 设置退回的值
     */
    public void setBackWithResult(Bundle data) {
        setBackWithResult(mResultCode, data);
    }

    /**
     * 设置退回的值
     */
    public void setBackWithResult(int resultCode, Bundle data) {
        final Intent intent = new Intent();
        intent.putExtras(data);
        // setResult must come before finish for the result to reach the launching activity.
        mContext.setResult(resultCode, intent);
        mContext.finish();
    }

    /********************************
     * 状态栏相关
     ********************************/

    /**
     * 设置状态栏颜色
     */
    public void setStatusBarResource(@ColorRes int colorId) {
        Window window = getWindow();
        // 取消设置透明状态栏, 使 ContentView 内容不再覆盖状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色
        window.setStatusBarColor(getResources().getColor(colorId));
    }

    /**
     * 设置状态栏颜色
     */
    public void setStatusBarColor(@ColorInt int color) {
        Window window = getWindow();
        // 取消设置透明状态栏, 使 ContentView 内容不再覆盖状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Replaces all system UI flags and lets content lay out behind the status bar;
        // setStatusBarResource does not set these flags.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色
        window.setStatusBarColor(color);
    }

    /**
     * @param color 颜色字符串，如 #RRGGBB
     */
    public void setStatusBarColor(String color) {
        // Color.parseColor throws IllegalArgumentException for an unparseable string.
        setStatusBarColor(Color.parseColor(color));
    }

    /**
     * @param isFontDanse true:黑色字体和图标，false:白色字体和图标。
     */
    public void setStatusTextColor(boolean isFontDanse) {
        View decor = getWindow().getDecorView();

        // Each branch sets the whole flag value, so it replaces the layout flags set by
        // setStatusBarColor(int). The true branch leaves only LIGHT_STATUS_BAR set.
        if (isFontDanse) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /********************************
     * 标题相关
     *********************************/

    public void setDividerVisiable(int visible) {
        // Expects View.VISIBLE, INVISIBLE or GONE.
        final View divver = findView(R.id.title_bar_divider);
        divver.setVisibility(visible);
    }

    public void setFitsSystemWindows() {
        // setStatusBarResource and setStatusBarColor clear this flag again, so whichever is called
        // last decides.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public int getStatusBarHeight() {
        // Looks up the system dimension by name; if no such resource exists, the height is 0.
        final int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? mContext.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public void setDis1Title(int id, View.OnClickListener listener) {
        setDis1Title(getString(id), listener);
    }

    public void setDis1Title(CharSequence title, View.OnClickListener listener) {
        final TextView dis1Tv = findView(R.id.title_bar_tv_dis1);
        dis1Tv.setVisibility(View.VISIBLE);
        dis1Tv.setText(title);
        dis1Tv.setOnClickListener(listener);
    }

    public void setDis1Title(@ColorInt int textColor, CharSequence title, View.OnClickListener listener) {
        final TextView dis1Tv = findView(R.id.title_bar_tv_dis1);
        dis1Tv.setVisibility(View.VISIBLE);
        dis1Tv.setText(title);
        dis1Tv.setTextColor(textColor);
        dis1Tv.setOnClickListener(listener);
    }

    @Override
    public void setTitle(int resId) {
        // Routes through the CharSequence overload, which does not call super, so only the title
        // bar TextView changes.
        setTitle(getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        final TextView titleTv = findView(R.id.title_bar_tv_title);
        titleTv.setText(title);
    }

    public void setTitleColor(String color) {
        // Despite its name, it colors the title text through setTitleBarColor.
        setTitleBarColor(Color.parseColor(color));
    }

    public void setTitleBarColor(@ColorInt int color) {
        final TextView titleTv = findView(R.id.title_bar_tv_title);
        titleTv.setTextColor(color);
    }

    public void setTitleBgColor(String color) {
        setTitleBgColor(Color.parseColor(color));
    }

    public void setTitleBgColor(@ColorInt int color) {
        final View titleView = findView(R.id.title_bar_root);
        titleView.setBackgroundColor(color);
        // Also colors the status bar through setStatusBarColor(int), which brings its layout
        // flags.
        setStatusBarColor(color);
    }

    public void setTitleSize(int titleSp) {
        final TextView titleTv = findView(R.id.title_bar_tv_title);
        final TextView dis1Tv = findView(R.id.title_bar_tv_dis1);
        final TextView dis2Tv = findView(R.id.title_bar_tv_dis2);

        final int titlePx = DimenUtil.dip2sp(titleSp);
        // The side texts are sized 4 below the title; for titleSp 18 they come from 14. Both
        // values pass through DimenUtil.dip2sp before setTextSize.
        final int disPx = DimenUtil.dip2sp(titleSp - 4);

        titleTv.setTextSize(titlePx);
        dis1Tv.setTextSize(disPx);
        dis2Tv.setTextSize(disPx);
    }

    public void addImageListener(int resource, View.OnClickListener onClickListener) {

        final ImageView ivDis2 = findView(R.id.title_bar_img_dis2);
        ivDis2.setVisibility(View.VISIBLE);
        ivDis2.setImageResource(resource);
        ivDis2.setOnClickListener(onClickListener);
    }

    public void setDis2Title(int id, View.OnClickListener listener) {
        setDis2Title(getString(id), listener);
    }

    public void setDis2Title(CharSequence title, View.OnClickListener listener) {
        // Defaults the text color to black.
        setDis2Title(Color.BLACK, title, listener);
    }

    public void setDis2Title(@ColorInt int textColor, CharSequence title, View.OnClickListener listener) {
        final TextView dis2Tv = findView(R.id.title_bar_tv_dis2);
        dis2Tv.setVisibility(View.VISIBLE);
        dis2Tv.setText(title);
        dis2Tv.setTextColor(textColor);
        dis2Tv.setOnClickListener(listener);
    }

    /**
     * ---------------------------
     * Tips相关
     * ----------------------------------
     */
    /**
     * 显示加载框，已显示时更新提示文字
     */
    public void showLoadTips(String message, boolean allow_cancle) {
        final int version = mLoadVersion;
        // new Handler() binds to the calling thread's Looper, so calling from a thread without one
        // throws. The body runs on a later message pass.
        new Handler().post(() -> {
            // Example: a show captures version 3, then dissTips raises it to 4 before the task
            // runs, so the task returns without showing.
            if (version != mLoadVersion) {
                return;
            }
            // An already showing dialog is reused and only its text changes.
            if (mLoadDialog != null && mLoadDialog.isShowing()) {
                if (!TextUtils.isEmpty(message)) {
                    final TextView tv_msg = mLoadDialog.getMessage();
                    if (tv_msg != null) {
                        tv_msg.setText(message);
                    } else {
                        // Without a message view the text cannot be updated, so the dialog is
                        // replaced.
                        mLoadDialog.dismiss();
                        mLoadDialog = new UIProgressDialog.WeBoBuilder(mContext).setMessage(message).setCanceledOnTouchOutside(allow_cancle).create();
                    }
                } else {
                    final TextView tv_msg = mLoadDialog.getMessage();
                    if (tv_msg != null) {
                        tv_msg.setText("");
                    } else {
                        mLoadDialog.dismiss();
                        mLoadDialog = new UIProgressDialog.WeBoBuilder(mContext).setCanceledOnTouchOutside(allow_cancle).create();
                    }
                }
            } else {
                // Built fresh when there is no dialog or it is hidden.
                final UIProgressDialog.WeBoBuilder builder = new UIProgressDialog.WeBoBuilder(mContext).setCanceledOnTouchOutside(allow_cancle);
                if (!TextUtils.isEmpty(message)) {
                    builder.setMessage(message);
                }

                mLoadDialog = builder.create();
            }
            // Reached on every branch that gets past the version check.
            mLoadDialog.show();

        });

    }

    public void dissTips() {
        // Incremented before dismissing so that shows already posted are cancelled too.
        mLoadVersion++;
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            // Cleared so the next showLoadTips builds a new dialog.
            mLoadDialog = null;
        }
    }

    /**
     * ---------------------------------------
     * Toast相关
     * ---------------------------------------
     */
    public void toast(final String msg) {
        // Null or empty messages are ignored. runOnUiThread makes this callable from any thread.
        if (!TextUtils.isEmpty(msg)) {
            runOnUiThread(() -> Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show());
        }
    }

    @Override
    protected void onDestroy() {
        // ActivityController removes the entry only if it is still this instance.
        ActivityController.newInstance().remove(mContext);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        long now = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (onPressBack()) {
                case 1://退出应用
                    // Example: a press at 10000 shows the toast and records the time. A press at
                    // 11500 (1500 < 2000) finishes every registered activity. A press at 12500
                    // instead toasts again and restarts the window.
                    if (now - mLastBackTime < 2000) {
                        ActivityController.newInstance().removeAll();
                    } else {
                        toast("再按一次返回键退出");
                        this.mLastBackTime = System.currentTimeMillis();
                    }
                    return true;
                case 2://拦截返回键
                    // Consumes the event, so the platform handling never runs.
                    return true;
                case 0://默认
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }

        // Other keys keep the default handling.
        return super.onKeyDown(keyCode, event);
    }


}
