/*
 * Template Activity: onCreate runs beforeSetView, sets the layout from setResouceLayoutId only
 * when that id is nonzero, registers with ActivityController, then calls initView, initData and
 * setListener in that order. The title-bar helpers look up fixed R.id.title_bar_* views, so the
 * subclass layout must contain them and they can only be used after setContentView. skip and
 * skipForResult share mActionTime, which drops any launch made within one second of the last
 * accepted one. onKeyDown asks onPressBack whether the back key should finish every registered
 * activity.
 */
package cn.com.torromex.mobileshielduikit.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.torromex.mobileshielduikit.R;

/**
 * 本类用于快速实现Activity的功能<br>
 * 请继承本类来实现Activity的功能
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate; it is null before then, so helpers that use it must not run
     * earlier.
     */
    protected BaseActivity mContext;
    /**
     * Default request code for the skipForResult overloads that take no code.
     */
    public static final int mRequestCode = 10086;
    /**
     * Default result code for setBackWithResult(Bundle).
     */
    public static final int mResultCode = 12306;
    /**
     * Time of the last accepted skip or skipForResult. It starts at 0, so the first launch always
     * passes the one-second check.
     */
    private long mActionTime;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press in
     * mode 1 always shows the hint.
     */
    private long mLastBackTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        beforeSetView();
        // A return of 0 skips setContentView, leaving the subclass to set content itself, for
        // example in beforeSetView.
        final int layoutResID = setResouceLayoutId();
        if (layoutResID != 0) {
            setContentView(layoutResID);
        }
        // Registration happens before initView, so subclass setup code already finds this activity
        // in the controller.
        ActivityController.newInstance().add(mContext);
        initView();
        initData();
        setListener();
    }

    /**
     * 根据控件获取id，然后强转为View类型
     *
     * @param id 控件id
     * @param <V> view类型
     * @return 返回具体的view对象
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(@IdRes int id) {
        // Unchecked cast: a wrong V fails with ClassCastException at the caller's assignment, and
        // a missing id yields null.
        return (V) findViewById(id);
    }

    /**
     * 隐藏back按钮
     */
    public void hiddenBackListener() {
        // Needs title_bar_img_back in the current layout; when it is absent, findView returns null
        // and this call throws.
        findView(R.id.title_bar_img_back).setVisibility(View.GONE);
    }

    /**
     * 使用本Activity的finish方法回退，使用的是左箭头的黑色样式
     */
    public void addBackListener() {
        addBackListener(false, v -> finish());
    }

    /**
     * 自定义返回事件
     *
     * @param listener OnClick事件
     */
    public void addBackListener(final View.OnClickListener listener) {
        addBackListener(false, listener);
    }

    /**
     * 设置返回按钮样式
     *
     * @param isWhite 是否为白色回退样式
     */
    public void addBackListener(final boolean isWhite) {
        // isWhite only chooses the drawable; the click still calls finish.
        addBackListener(isWhite ? R.drawable.ic_white_back : R.drawable.ic_dark_back, v -> finish());
    }

    /**
     * 同时设置样式和回退事件
     *
     * @param isWhite true的时候为白色样式，false为黑色样式
     * @param listener 默认回退事件
     */
    public void addBackListener(final boolean isWhite, final View.OnClickListener listener) {
        addBackListener(isWhite ? R.drawable.ic_white_back : R.drawable.ic_dark_back, listener);
    }


    /**
     * 实现返回按钮
     *
     * @param layoutID    左侧图标ID
     * @param listener 左侧图标点击事件
     */
    public void addBackListener(@DrawableRes int layoutID, final View.OnClickListener listener) {
        final ImageView back = findView(R.id.title_bar_img_back);
        // The button is made visible here, so calling any addBackListener overload undoes
        // hiddenBackListener.
        back.setVisibility(View.VISIBLE);
        back.setImageResource(layoutID);
        back.setOnClickListener(listener);
    }

    /**
     * 跳转到指定的Activity
     *
     * @param clazz 需要跳转到的Activity
     */
    public void skip(Class<?> clazz) {
        skip(clazz, null);
    }

    /**
     * 跳转到指定的Activity，并且携带数据
     *
     * @param clazz  需要跳转到的Activity
     * @param bundle 需要携带的数据
     */
    public void skip(Class<?> clazz, Bundle bundle) {
        // Debounce shared with skipForResult through mActionTime. Example: with the last launch
        // accepted at 5000 ms, a call at 5600 ms gives 600 < 1000 and is ignored, while a call at
        // 6000 ms proceeds. Math.abs also blocks calls when the clock has moved back by less than
        // a second.
        if (Math.abs(System.currentTimeMillis() - mActionTime) < 1000) {
            return;
        }
        // The timestamp is updated only for accepted launches, so repeated taps do not keep
        // extending the window.
        mActionTime = System.currentTimeMillis();
        Intent intent = new Intent(mContext, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        mContext.startActivity(intent);
    }

    /**
     * 跳转到指定的Activity，需要返回结果
     *
     * @param clazz 需要跳转到的Activity
     */
    public void skipForResult(Class<?> clazz) {
        skipForResult(mRequestCode, clazz, null);
    }

    /**
     * 跳转到指定的Activity，需要返回结果，并携带本身的数据
     *
     * @param clazz  需要跳转到的Activity
     * @param bundle 需要携带的数据
     */
    public void skipForResult(Class<?> clazz, Bundle bundle) {
        skipForResult(mRequestCode, clazz, bundle);
    }

    /**
     * 跳转到指定的Activity，需要返回结果
     *
     * @param requestCode 回调requestCode
     * @param clazz       需要跳转的Activity
     */
    public void skipForResult(int requestCode, Class<?> clazz) {
        skipForResult(requestCode, clazz, null);
    }

    /**
     * 跳转到指定的Activity，需要返回结果，并携带数据
     *
     * @param requestCode 回调requestCode
     * @param clazz       需要跳转的Activity
     * @param bundle      需要携带的数据
     */
    public void skipForResult(int requestCode, Class<?> clazz, Bundle bundle) {
        // Same one-second window as skip; a skip followed by a skipForResult 500 ms later also
        // drops the second call.
        if (Math.abs(System.currentTimeMillis() - mActionTime) < 1000) {
            return;
        }
        mActionTime = System.currentTimeMillis();
        Intent intent = new Intent(mContext, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The result comes back in this activity's onActivityResult with requestCode.
        mContext.startActivityForResult(intent, requestCode);
    }

    /**
     * 返回到调用的上一级Activity
     *
     * @param bundle 携带的数据
     */
    public void setBackWithResult(Bundle bundle) {
        setBackWithResult(mResultCode, bundle);
    }

    /**
     * 返回到调用的上一级Activity
     *
     * @param resultCode 回调的code
     * @param bundle     携带的数据
     */
    public void setBackWithResult(int resultCode, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // setResult must come before finish, or the caller does not receive this code and intent.
        mContext.setResult(resultCode, intent);

        mContext.finish();
    }

    /**
     * 设置状态栏的颜色
     *
     * @param resID 状态栏颜色ID
     */

    public void setStatusBarResource(@ColorRes int resID) {
        // Resolves a color resource and, unlike setStatusBarColor(int), leaves the decor view's
        // system UI flags untouched.
        final Window window = this.getWindow();
        // 取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色,与titleBar保持一致
        window.setStatusBarColor(this.getResources().getColor(resID));
    }

    /**
     * 设置状态栏的颜色
     *
     * @param color 状态栏颜色
     */
    public void setStatusBarColor(@ColorInt int color) {
        // Clears the translucent flag that setFitsSystemWindows sets.
        final Window window = this.getWindow();
        // 取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 布局延伸到状态栏下方
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色,与titleBar保持一致
        window.setStatusBarColor(color);
    }

    /**
     * 设置状态栏的颜色
     *
     * @param color 状态栏颜色
     */
    public void setStatusBarColor(@NonNull String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
        // missing leading '#'.
        setStatusBarColor(Color.parseColor(color));
    }

    /**
     * 设置状态栏文字的颜色
     *
     * @param isDark true为黑色文字，false文字白色
     */
    public void setStatusTextColor(boolean isDark) {
        final Window window = this.getWindow();
        // 设置状态栏为浅色
        window.getDecorView().setSystemUiVisibility(isDark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * titleBar下划线的显示和隐藏
     *
     * @param visibility 控制显示和隐藏
     */
    public void setDividerVisiable(int visibility) {
        // visibility takes View.VISIBLE, View.INVISIBLE or View.GONE.
        View view = findView(R.id.title_bar_divider);
        view.setVisibility(visibility);
    }

    /**
     * 设置透明状态栏
     */
    @TargetApi(21)
    public void setFitsSystemWindows() {
        // Making the status bar translucent lets content draw under it; setStatusBarResource and
        // setStatusBarColor clear this flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }


    /**
     * 获取状态栏的高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimen by name; when the lookup finds nothing, the id is 0 and the
        // method returns 0.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 右边第一组标题
     *
     * @param resId    字符串资源
     * @param listener 点击事件
     */
    public void setDis1Title(@StringRes int resId, View.OnClickListener listener) {
        setDis1Title(getString(resId), listener);
    }

    /**
     * 右边第一组标题
     *
     * @param text     字符串资源
     * @param listener 点击事件
     */
    public void setDis1Title(CharSequence text, View.OnClickListener listener) {
        // This overload keeps the view's existing text color, whereas setDis2Title(CharSequence,
        // listener) forces black.
        TextView dis1 = findView(R.id.title_bar_tv_dis1);
        dis1.setVisibility(View.VISIBLE);
        dis1.setText(text);
        dis1.setOnClickListener(listener);
    }

    /**
     * 右边第一组标题
     *
     * @param color    字体的颜色
     * @param text     字符串资源
     * @param listener 点击事件
     */
    public void setDis1Title(@ColorInt int color, CharSequence text, View.OnClickListener listener) {
        TextView dis1 = findView(R.id.title_bar_tv_dis1);
        dis1.setVisibility(View.VISIBLE);
        dis1.setText(text);
        dis1.setTextColor(color);
        dis1.setOnClickListener(listener);
    }

    /**
     * TitleBar中间的显示的title
     *
     * @param resId 字符串资源
     */
    @Override
    public void setTitle(@StringRes int resId) {
        setTitle(getString(resId));
    }

    /**
     * TitleBar中间的显示的title
     *
     * @param text 字符串资源
     */
    @Override
    public void setTitle(CharSequence text) {
        // Overrides Activity.setTitle so the text goes into the layout's title_bar_tv_title view.
        TextView title = findView(R.id.title_bar_tv_title);
        title.setText(text);
    }

    /**
     * 设置字体颜色
     *
     * @param color color颜色值
     */
    public void setTitleColor(@NonNull String color) {
        setTitleBarColor(Color.parseColor(color));
    }

    /**
     * 设置字体颜色
     *
     * @param color color颜色值
     */
    public void setTitleBarColor(@ColorInt int color) {
        TextView title = findView(R.id.title_bar_tv_title);
        title.setTextColor(color);
    }

    /**
     * 设置标题的背景色
     *
     * @param color 颜色字符串
     */
    public void setTitleBgColor(@NonNull String color) {
        setTitleBgColor(Color.parseColor(color));
    }


    /**
     * 设置标题的背景色
     *
     * @param color color颜色值
     */
    public void setTitleBgColor(@ColorInt int color) {
        // Colors the title bar and the status bar alike; through setStatusBarColor(int) this also
        // resets the system UI flags.
        findView(R.id.title_bar_root).setBackgroundColor(color);
        setStatusBarColor(color);
    }

    /**
     * TitleBar上的Image按钮点击事件
     *
     * @param resId    R.drawable资源的id
     * @param listener 点击事件
     */
    public void addImageListener(@DrawableRes int resId, View.OnClickListener listener) {
        // Fills the title_bar_img_dis2 slot and makes it visible.
        final ImageView iv = findView(R.id.title_bar_img_dis2);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(resId);
        iv.setOnClickListener(listener);
    }

    /**
     * 右边第二组标题
     *
     * @param resId    字符串资源
     * @param listener 点击事件
     */
    public void setDis2Title(@StringRes int resId, View.OnClickListener listener) {
        setDis2Title(getString(resId), listener);
    }

    /**
     * 右边第二组标题
     *
     * @param text     字符串
     * @param listener 点击事件
     */
    public void setDis2Title(CharSequence text, View.OnClickListener listener) {
        // Defaults the text color to Color.BLACK.
        setDis2Title(Color.BLACK, text, listener);
    }

    /**
     * 右边第二组标题
     *
     * @param color    字体的颜色
     * @param text     字符串
     * @param listener 点击事件
     */
    public void setDis2Title(@ColorInt int color, CharSequence text, View.OnClickListener listener) {
        TextView tvDis2 = findView(R.id.title_bar_tv_dis2);
        tvDis2.setVisibility(View.VISIBLE);
        tvDis2.setText(text);
        tvDis2.setTextColor(color);
        tvDis2.setOnClickListener(listener);
    }

    /**
     * 设置Toast提示
     *
     * @param msg 提示消息的内容
     */
    public void toast(String msg) {
        // Null or empty messages are dropped. runOnUiThread makes the method callable from
        // background threads.
        if (!TextUtils.isEmpty(msg)) {
            runOnUiThread(() -> Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show());
        }
    }

    @Override
    protected void onDestroy() {
        // Deregisters before super.onDestroy; ActivityController keeps any newer instance of the
        // same class.
        ActivityController.newInstance().remove(mContext);
        super.onDestroy();
    }

    /**
     * point 0-不干预 1-表示双击退出 2-表示直接退出
     *
     * @return point
     */
    public int onPressBack() {
        // Subclasses override this to choose back-key behavior; any value other than 1 or 2 falls
        // through to normal handling.
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        long currentTime = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (onPressBack()) {
                case 1:
                    // Two-press exit. Example: a press at 10000 ms shows the hint and stores that
                    // time. A second press at 11500 ms gives 1500 < 2000 and finishes every
                    // registered activity; a second press at 12500 ms shows the hint again and
                    // restarts the window.
                    if ((currentTime - mLastBackTime) < 2000) {
                        ActivityController.newInstance().removeAll();
                    } else {
                        toast("再按一次返回键退出");
                        mLastBackTime = System.currentTimeMillis();
                    }
                    break;
                // Exits directly without a second press.
                case 2:
                    ActivityController.newInstance().removeAll();
                    break;
                default:

                    // Default keeps the normal back behavior, such as finishing only this
                    // activity.
                    return super.onKeyDown(keyCode, event);
            }
            // Modes 1 and 2 consume the event, so the system does not also handle the press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * .setContentView(layoutId);之前执行
     */
    protected void beforeSetView() {

    }

    /**
     * 设置ContentView
     *
     * @return 返回需要显示的布局的id
     */
    protected abstract int setResouceLayoutId();

    /**
     * 初始化View控件以及刷新View
     */
    protected abstract void initView();

    /**
     * 初始化数据并刷新数据
     */
    protected abstract void initData();

    /**
     * 设置全部的事件监听
     */
    protected abstract void setListener();
}
