/*
 * Base class for the SDK's screens. onCreate runs the subclass hooks in a fixed order:
 * beforeSetView, layout inflation, registration with ActivityController, then initView, initData
 * and setListener. onDestroy unregisters the screen. The header helpers assume the layout contains
 * the shared title-bar ids, and they configure its back image, its title and two right-hand slots.
 * The navigation helpers share one timestamp to drop repeated taps, and the loading dialog is
 * shown through a Handler so that showLoadTips can be called from any thread.
 */
package cn.com.torromex.mobile.shield.sdk.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.com.torromex.mobile.shield.sdk.R;
import cn.com.torromex.mobile.shield.sdk.view.TipsDialog;

import com.torromex.nurse.util.DimenUtil;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Set to this in onCreate, so it is null until then. It is the Context used for dialogs,
     * intents and toasts.
     */
    protected BaseActivity mContext;

    private TipsDialog mLoadDialog;

    private TipsDialog mTipsDialog;

    /**
     * Default request code for the skipForResult overloads that take none.
     */
    private static final int requestCode = 10086;

    /**
     * Default result code used by setBackWithResult(Bundle).
     */
    private static final int resultCode = 12306;

    /**
     * Time of the last accepted skip or skipForResult call. Both methods share it, so a single
     * debounce window covers every navigation helper.
     */
    private long mActionTime;

    /**
     * 初始化work handler
     */
    private Handler mHandler = new Handler(msg -> {
        // Runs on the looper of the thread that built the activity, which is the main thread. A
        // what of 0 means cancelable, but that flag only applies when the dialog is first created;
        // later messages just replace the text of the same dialog.
        String message = (String) msg.obj;
        boolean isCancelable = msg.what == 0;
        if (mLoadDialog == null) {
            TipsDialog.Builder builder = new TipsDialog.Builder(mContext)
                    .setIconType(1);
            // Only a non-empty message is passed to the builder at creation.
            if (!TextUtils.isEmpty(message)) {
                builder.setTipWord(message);
            }
            mLoadDialog = builder.create(isCancelable);
        } else {
            mLoadDialog.setText(message);
        }
        mLoadDialog.show();
        // Returning false lets Handler.handleMessage also run; it is not overridden here, so it
        // does nothing.
        return false;
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        beforeSetView();
        // A subclass that returns 0 skips setContentView and must provide its content itself.
        int resId = setResouceLayoutId();
        if (resId != 0) {
            setContentView(resId);
        }
        // Registers under the class name, so a second instance of the same class replaces the
        // first in the controller.
        ActivityController.newInstance()
                .add(mContext);
        // These hooks run after the layout is set, so initView can find views and setListener runs
        // after initData.
        initView();
        initData();
        setListener();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract int setResouceLayoutId();

    protected abstract void setListener();

    protected void beforeSetView() {
    }

    protected <V extends View> V findView(int id) {
        return findViewById(id);
    }

    /**
     * Requires R.id.activity_img_back in the current layout, otherwise findView returns null and
     * this line throws.
     */
    public void hiddenBackListener() {
        ImageView imageView = findView(R.id.activity_img_back);
        imageView.setVisibility(View.GONE);
    }

    /**
     * The back overloads default to the white arrow and to finish(). Where isLight is given, true
     * picks the white arrow and false the dark one.
     */
    public void addBackListener() {
        addBackListener(R.drawable.ic_white_back, v -> finish());
    }

    public void addBackListener(View.OnClickListener onClickListener) {
        addBackListener(R.drawable.ic_white_back, onClickListener);
    }

    public void addBackListener(boolean isLight) {
        addBackListener(isLight ? R.drawable.ic_white_back : R.drawable.ic_dark_back, v -> finish());
    }

    public void addBackListener(boolean isLight, View.OnClickListener onClickListener) {
        addBackListener(isLight ? R.drawable.ic_white_back : R.drawable.ic_dark_back, onClickListener);
    }

    public void addBackListener(int resourceId, View.OnClickListener onClickListener) {
        ImageView imageView = findView(R.id.activity_img_back);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(resourceId);
        imageView.setOnClickListener(onClickListener);
    }

    public void skip(Class<?> cls) {
        skip(cls, null);
    }

    public void skip(Class<?> cls, Bundle bundle) {
        // Drops the call when the last accepted navigation was under 1000 ms ago. For example,
        // after a call accepted at 5000, a call at 5600 is ignored and one at 6000 passes.
        // Math.abs lets a call through after the clock moves backwards by a second or more.
        if (Math.abs(System.currentTimeMillis() - mActionTime) < 1000) {
            return;
        }
        mActionTime = System.currentTimeMillis();
        Intent intent = new Intent(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        mContext.startActivity(intent);
    }

    public void skipForResult(Class<?> cls) {
        skipForResult(requestCode, cls);
    }

    public void skipForResult(Class<?> cls, Bundle bundle) {
        skipForResult(requestCode, cls, bundle);
    }

    public void skipForResult(int requestCode, Class<?> cls) {
        skipForResult(requestCode, cls, null);
    }

    public void skipForResult(int requestCode, Class<?> cls, Bundle bundle) {
        // Same debounce and same shared timestamp as skip.
        if (Math.abs(System.currentTimeMillis() - mActionTime) < 1000) {
            return;
        }
        mActionTime = System.currentTimeMillis();
        Intent intent = new Intent(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        mContext.startActivityForResult(intent, requestCode);
    }

    public void setBackWithResult(Bundle bundle) {
        setBackWithResult(resultCode, bundle);
    }

    /**
     * Sets the result on this activity and then finishes it at once.
     */
    public void setBackWithResult(int resultCode, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        mContext.setResult(resultCode, intent);
        mContext.finish();
    }

    public void setStatusBarResource(int resourceId) {
        Window window = getWindow();
        // Clears translucency and enables drawing of the system-bar background, which
        // setStatusBarColor needs in order to take effect. resourceId is resolved as a color
        // resource.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(getResources().getColor(resourceId));
    }

    public void setStatusBarColor(int statusBarColor) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(statusBarColor);
    }

    /**
     * setSystemUiVisibility replaces the whole flag set. True asks for dark status icons, and
     * false drops every other flag in favour of LAYOUT_STABLE.
     */
    public void setStatusTextColor(boolean lightStatusBar) {
        Window window = this.getWindow();
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(lightStatusBar ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public void setFitsSystemWindows() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void setDis1Title(int resId, View.OnClickListener onClickListener) {
        setDis1Title(getString(resId), onClickListener);
    }

    public void setDis1Title(CharSequence text, View.OnClickListener onClickListener) {
        TextView textView = findView(R.id.activity_tv_dis1);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        textView.setOnClickListener(onClickListener);
    }

    /**
     * The first argument goes to setTextColor, so it is used as a color value and not resolved as
     * a resource.
     */
    public void setDis1Title(int resourceId, CharSequence text, View.OnClickListener onClickListener) {
        TextView textView = findView(R.id.activity_tv_dis1);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        textView.setTextColor(resourceId);
        textView.setOnClickListener(onClickListener);
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    public void setTitle(CharSequence text) {
        TextView textView = findView(R.id.activity_tv_title);
        textView.setText(text);
    }

    public void setTitleColor(String color) {
        setTitleColor(Color.parseColor(color));
    }

    public void setTitleColor(int color) {
        ((TextView) findView(R.id.activity_tv_title)).setTextColor(color);
    }

    public void setTitleBgColor(String color) {
        setTitleBgColor(Color.parseColor(color));
    }

    /**
     * Also paints the status bar in the same color, so the header and the bar match.
     */
    public void setTitleBgColor(int color) {
        findView(R.id.layout_header_root).setBackgroundColor(color);
        setStatusBarColor(color);
    }

    /**
     * size is converted with DimenUtil.dip2sp before setTextSize, and the title and both
     * right-hand labels get the same size.
     */
    public void setTitleSize(int size) {
        TextView textView1 = findView(R.id.activity_tv_title);
        TextView textView2 = findView(R.id.activity_tv_dis1);
        TextView textView3 = findView(R.id.activity_tv_dis2);
        float spSize = DimenUtil.dip2sp(mContext, size);
        textView1.setTextSize(spSize);
        textView2.setTextSize(spSize);
        textView3.setTextSize(spSize);
    }

    /**
     * The right slot holds either this image or the dis2 text. Showing one hides the other, and
     * setDis2Title does the reverse.
     */
    public void addImageListener(int resId, View.OnClickListener onClickListener) {
        ImageView imageView = findView(R.id.activity_img_dis2);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(resId);
        imageView.setOnClickListener(onClickListener);
        findView(R.id.activity_tv_dis2).setVisibility(View.GONE);
    }

    public void setDis2Title(int resId, View.OnClickListener onClickListener) {
        setDis2Title(getString(resId), onClickListener);
    }

    public void setDis2Title(CharSequence text, View.OnClickListener onClickListener) {
        // -1 as an ARGB int is 0xFFFFFFFF, so this overload draws the text in opaque white.
        setDis2Title(-1, text, onClickListener);
    }

    /**
     * 添加新的文字
     */
    public void setDis2Title(int dis2bg, CharSequence text, View.OnClickListener onClickListener) {
        TextView textView = findView(R.id.activity_tv_dis2);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        // dis2bg is applied as the text color, not as a background.
        textView.setTextColor(dis2bg);
        textView.setOnClickListener(onClickListener);
        findView(R.id.activity_img_dis2).setVisibility(View.GONE);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as one
     * without the leading #.
     */
    public void setStatusBarColor(String color) {
        Window window = getWindow();
//取消状态栏透明
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
//添加Flag把状态栏设为可绘制模式
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
//设置状态栏颜色
        window.setStatusBarColor(Color.parseColor(color));
    }

    /**
     * isUnDismiss true is sent as what 0, which the handler reads as cancelable. A dialog created
     * by an earlier call keeps its original cancelable setting.
     */
    public void showLoadTips(String msg, boolean isUnDismiss) {
        Message message = new Message();
        message.obj = msg;
        message.what = isUnDismiss ? 0 : 1;
        mHandler.sendMessage(message);
    }

    public void showTips(String msg) {
        showTips(getString(R.string.app_note), msg, false);
    }

    /**
     * isUnDissmiss goes to setCanceledOnTouchOutside, so true lets a touch outside close the
     * dialog. Both buttons only dismiss it.
     */
    public void showTips(String title, String msg, boolean isUnDissmiss) {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_tips, null);
        alertBuilder.setView(view);
        AlertDialog dialog = alertBuilder.create();
        TextView textView = view.findViewById(R.id.dialog_tips_title);
        textView.setText(title);
        TextView textView1 = view.findViewById(R.id.dialog_tips_tv_content);
        textView1.setText(msg);
        dialog.setCanceledOnTouchOutside(isUnDissmiss);
        View.OnClickListener listener = v -> dialog.dismiss();
        view.findViewById(R.id.dialog_tips_btn_cancle)
                .setOnClickListener(listener);
        view.findViewById(R.id.dialog_tips_btn_comfirm)
                .setOnClickListener(listener);
        dialog.show();
    }

    public void dissTips() {
        // Pending messages are removed first, so a queued showLoadTips cannot reopen the loading
        // dialog after it is dismissed here.
        mHandler.removeCallbacksAndMessages(null);
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
        }
        if (mTipsDialog != null) {
            mTipsDialog.dismiss();
        }
    }

    public void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy. The controller removes the entry only if it still
        // holds this instance.
        ActivityController.newInstance()
                .remove(mContext);
        super.onDestroy();
    }
}
