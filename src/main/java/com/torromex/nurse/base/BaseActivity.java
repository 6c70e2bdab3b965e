/*
 * Base activity for screens with a shared header layout. onCreate runs beforeSetView, inflates the
 * subclass layout, registers with ActivityController, then calls initView, initData and
 * setListener in that order. It also provides navigation helpers guarded by a one-second
 * repeat-click window, header and status-bar styling, and a loading dialog driven through a
 * main-thread Handler. The header helpers assume the layout contains the header view ids they look
 * up.
 */
package com.torromex.nurse.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;

import com.aries.ui.widget.progress.UIProgressView;
import com.torromex.nurse.R;
import com.torromex.nurse.util.DimenUtil;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Default request code that the skipForResult overloads use when the caller passes none.
     */
    public static final int mRequestCode = 10086;

    /**
     * Default result code that setBackWithResult(Bundle) sends back.
     */
    public static final int mResultCode = 12306;

    protected abstract int setResouceLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    /**
     * Hook that runs before setContentView, for window features that must be requested before any
     * content is set.
     */
    protected  void beforeSetView() {
    }

    /**
     * Unchecked cast: the caller's target type must match the real view class, or a
     * ClassCastException is thrown at the call site.
     */
    protected <T extends View> T findView(int resouceId) {
        return (T) findViewById(resouceId);
    }

    /**
     * Time of the last accepted navigation, in milliseconds. It is shared by skip and
     * skipForResult, so either one blocks the other for a second.
     */
    private long mActionTime;

    public BaseActivity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;

        beforeSetView();
        // A layout id of 0 skips setContentView, leaving the subclass to build its own view in
        // initView.
        int resouseId = setResouceLayoutId();
        if (resouseId != 0) {
            setContentView(resouseId);
        }
        // Registration happens before initView, so the activity is already listed while its views
        // and data are being set up.
        ActivityController.newInstance().add(mContext);
        initView();
        initData();
        setListener();
    }

    public void hiddenBackListener(){
        ((ImageView)findView(R.id.activity_img_back)).setVisibility(View.GONE);
    }

    public void addBackListener(){
        addBackListener(R.drawable.ic_white_back,v -> finish());
    }

    public void addBackListener(final View.OnClickListener listener){
        addBackListener(R.drawable.ic_white_back,listener);
    }

    public void addBackListener(boolean darkModel){
            // true picks the white icon and false the dark one, for a dark or a light header
            // background.
            addBackListener(darkModel? R.drawable.ic_white_back : R.drawable.ic_dark_back,v -> finish());
    }

    public void addBackListener(boolean darkModel,final View.OnClickListener listener){
            addBackListener(darkModel? R.drawable.ic_white_back : R.drawable.ic_dark_back,listener);
    }

    /**
     * Also makes the back image visible, which undoes an earlier hiddenBackListener call.
     */
    public void addBackListener(int imgResouseId,final View.OnClickListener listener){
        ImageView img = (ImageView)findView(R.id.activity_img_back);
        img.setVisibility(View.VISIBLE);
        img.setImageResource(imgResouseId);
        img.setOnClickListener(listener);
    }

    /**
     * 跳转界面
     *
     * @param clazz
     */
    public void skip(Class<?> clazz) {
        skip(clazz, null);
    }

    /**
     * 跳转界面
     *
     * @param clazz
     */
    public void skip(Class<?> clazz, Bundle bundle) {
        // Example: a call at t=5000 ms is accepted and stored, and any call before t=6000 returns
        // without starting anything. Math.abs also blocks calls when the clock has moved back by
        // less than a second. The first call passes because the field starts at 0.
        if(Math.abs(System.currentTimeMillis() - mActionTime) < 1000) return;
        mActionTime = System.currentTimeMillis();
        Intent mIntent = new Intent(mContext, clazz);
        if (bundle != null) {
            mIntent.putExtras(bundle);
        }
        mContext.startActivity(mIntent);
    }

    /**
     * 跳转并请求返回值
     *
     * @param clazz
     */
    public void skipForResult(Class<?> clazz) {
        skipForResult(mRequestCode,clazz,null);
    }

    /**
     * 跳转并请求返回值
     *
     * @param clazz
     */
    public void skipForResult(Class<?> clazz, Bundle bundle) {
        skipForResult(mRequestCode,clazz,bundle);
    }

    /**
     * 跳转并请求返回值
     *
     * @param clazz
     */
    public void skipForResult(int requestCode,Class<?> clazz) {
        skipForResult(requestCode,clazz,null);
    }

    /**
     * 跳转并请求返回值
     *
     * @param clazz
     */
    public void skipForResult(int requestCode,Class<?> clazz, Bundle bundle) {
        if(Math.abs(System.currentTimeMillis() - mActionTime) < 1000) return;
        mActionTime = System.currentTimeMillis();
        Intent mIntent = new Intent(mContext, clazz);
        if (bundle != null) {
            mIntent.putExtras(bundle);
        }
        mContext.startActivityForResult(mIntent,requestCode);
    }

    /**
     * 带结果返回前一界面
     * @param bundle
     */
    public void setBackWithResult(Bundle bundle){
        setBackWithResult(mResultCode,bundle);
    }

    /**
     * 带结果返回前一界面
     * @param bundle
     */
    public void setBackWithResult(int resultCode,Bundle bundle){
        // The result carries only the bundle's extras, and the activity finishes right after
        // setting it, so the caller receives the result in its onActivityResult.
        Intent intent = new Intent();
        intent.putExtras(bundle);
        mContext.setResult(resultCode,intent);
        mContext.finish();
    }

    /**
     * 修改状态栏颜色
     */
    public void setStatusBarResource(@ColorRes int resouseId) {
        // Takes a color resource id and resolves it to a color here; setStatusBarColor(int)
        // expects a color value that is already resolved.
        Window window = getWindow();
        //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(getResources().getColor(resouseId));
    }

    public void setStatusBarColor(@ColorInt int statusBarColor) {
        Window window = getWindow();
        //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(statusBarColor);
    }

    public void setStatusBarColor(String color) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, such as
        // one missing the leading #.
        window.setStatusBarColor(Color.parseColor(color));
    }

    /**
     * 设置contentView向上延申覆盖状态栏
     */
    public void setFitsSystemWindows() {
        //透明状态栏,将 ContentView 内容延申至状态栏,即覆盖系统状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * 修改状态栏字体和图标颜色
     */
    public void setStatusTextColor(boolean setTextColor){
        // setSystemUiVisibility replaces every flag. Passing false drops the light-status-bar flag
        // along with any other flags that were set.
        getWindow().getDecorView().setSystemUiVisibility(setTextColor? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    //设置左标题
    public void setDis2Title(int colorId,CharSequence text, final View.OnClickListener listener){
        // Shows the text in the dis2 slot and hides the image in the same slot; addImageListener
        // does the reverse, so only one of the two is visible at a time.
        TextView dis2 = (TextView) findView(R.id.activity_tv_dis2);
        dis2.setVisibility(View.VISIBLE);
        dis2.setText(text);
        // colorId is applied as a color value, not a resource id.
        dis2.setTextColor(colorId);
        dis2.setOnClickListener(listener);
        findView(R.id.activity_img_dis2).setVisibility(View.GONE);
    }

    public void setDis2Title(int stringResId,final View.OnClickListener listener){
        setDis2Title(getString(stringResId),listener);
    }

    //设置左标题
    public void setDis2Title(CharSequence text,final View.OnClickListener listener){
        // This overload always makes the text white, unlike setDis1Title(CharSequence, listener),
        // which leaves the current text color.
        setDis2Title(Color.WHITE,text,listener);
    }

    public void setDis1Title(int colorId,CharSequence text, final View.OnClickListener listener){
        TextView dis1 = (TextView) findView(R.id.activity_tv_dis1);
        dis1.setVisibility(View.VISIBLE);
        dis1.setText(text);
        dis1.setTextColor(colorId);
        dis1.setOnClickListener(listener);
    }

    public void setDis1Title(int stringResId,final View.OnClickListener listener){
        setDis1Title(getString(stringResId),listener);
    }

    /**
     * Leaves the text color as it is, unlike the three-argument overload.
     */
    public void setDis1Title(CharSequence text,final View.OnClickListener listener){
        TextView dis1 = (TextView) findView(R.id.activity_tv_dis1);
        dis1.setVisibility(View.VISIBLE);
        dis1.setText(text);
        dis1.setOnClickListener(listener);
    }

    @Override
    public void setTitle(int stringResId){
        setTitle(getString(stringResId));
    }

    @Override
    public void setTitle(CharSequence text){
        ((TextView)findView(R.id.activity_tv_title)).setText(text);
    }

    public void setTitleColor(String color){
        setTitleColor(Color.parseColor(color));
    }

    @Override
    public void setTitleColor(int color){
        ((TextView)findView(R.id.activity_tv_title)).setTextColor(color);
    }

    public void setTitleBgColor(String color){
        setTitleBgColor(Color.parseColor(color));
    }

    public void setTitleBgColor(int color){
        findView(R.id.layout_header_root).setBackgroundColor(color);
        // Paints the status bar the same color so the header and the status bar look like one
        // block.
        setStatusBarColor(color);
    }

    public void setTitleSize(int spSizePX){
        TextView title = findView(R.id.activity_tv_title);
        TextView dis1 = (TextView) findView(R.id.activity_tv_dis1);
        TextView dis2 = (TextView) findView(R.id.activity_tv_dis2);
        // The same converted size goes to the title and to both side texts.
        float size = DimenUtil.dip2sp(mContext,spSizePX);
        title.setTextSize(size);
        dis1.setTextSize(size);
        dis2.setTextSize(size);
    }


    /**
     * Switches the dis2 slot from text to an image.
     */
    public void addImageListener(int imgResId,final View.OnClickListener listener){
        ImageView img = (ImageView)findView(R.id.activity_img_dis2);
        img.setVisibility(View.VISIBLE);
        img.setImageResource(imgResId);
        img.setOnClickListener(listener);
        findView(R.id.activity_tv_dis2).setVisibility(View.GONE);
    }

    private UIProgressView mLoadDialog;

    /**
     * Created while the activity is constructed on the main thread, so messages run there. Each
     * message carries the tip text in obj, and what is 0 when the dialog may be cancelled.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String message = (String) msg.obj;
            int notCancelable = msg.what;
                // The cancel-on-touch-outside setting is applied only when the dialog is created;
                // later messages change just the text, until dissTips clears the dialog.
                if(mLoadDialog == null){
                    mLoadDialog = new UIProgressView(mContext,2).setMessage(message);
                    mLoadDialog.setCanceledOnTouchOutside(notCancelable == 0);
                }else{
                    mLoadDialog.setMessage(message);
                }
                mLoadDialog.show();
            // Returning false also lets Handler.handleMessage run, which does nothing in a plain
            // Handler.
            return false;
        }
    });


    public void showLoadTips(String msg, boolean cancelable) {
        Message message = new Message();
        message.obj = msg;
        message.what = cancelable ? 0 : 1;
        // Posting defers the show to the next loop pass, so the dialog appears after the calling
        // method returns.
        mHandler.sendMessage(message);
    }

    public void dissTips() {
        // Drops any show that is still queued first, so a showLoadTips call that has not run yet
        // cannot reopen the dialog after this dismiss.
        mHandler.removeCallbacksAndMessages(null);
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
    }

    public void toast(String msg){
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy. remove leaves the entry if a newer instance of the
        // same class has already replaced it.
        ActivityController.newInstance().remove(mContext);
        super.onDestroy();
    }
}
