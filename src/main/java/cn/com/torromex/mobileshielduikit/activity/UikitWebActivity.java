/*
 * Hosts an H5 page in a WebView with a native bridge object. start packs the url, title and
 * title-bar flag into the Intent, and beforeSetView reads them back. initView configures the
 * WebView and registers JsInterface under JS_NAME. initData loads the page, or closes the screen
 * when the url is empty. Camera, video and album results go back to the same JsInterface, and
 * onDestroy unregisters the bridge and destroys the WebView.
 */
package cn.com.torromex.mobileshielduikit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.torromex.mobileshielduikit.R;
import cn.com.torromex.mobileshielduikit.base.BaseActivity;
import cn.com.torromex.mobileshielduikit.config.Config;
import cn.com.torromex.mobileshielduikit.js.JsInterface;
import cn.com.torromex.mobileshielduikit.util.LogUtils;

/**
 * 手机盾 H5 页面：WebView 加载 url，JsInterface 作为 JS 桥。
 * 页面通过 window.JsInterface.XXX(json) 调用原生方法，先调用 ADD_LISTENER(函数名) 登记回调，
 * 结果由 JsInterface 用 evaluateJavascript("函数名('json')") 回传；签名/申请/关闭的结果由 JsInterface
 * 交给 MobileShieldUIKit 的 OnMobileShieldListener。
 */
public class UikitWebActivity extends BaseActivity {
    /**
     * JS 桥在页面中的名字（window.JsInterface）
     */
    public static final String JS_NAME = "JsInterface";

    /**
     * Intent extra keys; start writes them and beforeSetView reads them, so both sides must use
     * these same constants.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_SHOW_TITLE = "showTitle";

    private WebView mWebView;
    private JsInterface mJsInterface;
    private String mUrl;
    private String mTitle;
    private boolean isShowTitle = true;

    public static void start(Context context, String url) {
        start(context, url, null, true);
    }

    /**
     * @param showTitle 是否显示原生标题栏（标题取页面的 title）
     */
    public static void start(Context context, String url, boolean showTitle) {
        start(context, url, null, showTitle);
    }

    /**
     * @param title     标题栏文字，为空时取页面的 title
     * @param showTitle 是否显示原生标题栏
     */
    public static void start(Context context, String url, String title, boolean showTitle) {
        Intent intent = new Intent(context, UikitWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SHOW_TITLE, showTitle);
        // MobileShieldUIKit 传入的是 Application Context
        if (!(context instanceof Activity)) {
            // Starting an Activity from a non-Activity context without this flag makes the
            // platform throw, so it is added only in that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // Defaults to true, so an Intent built without the extra still shows the title bar.
        isShowTitle = getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, true);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_uikit_web;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void initView() {
        // Relies on isShowTitle and mTitle already read from the Intent in beforeSetView.
        findView(R.id.title_bar_root).setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }
        mWebView = findView(R.id.uikit_web_view);
        WebSettings settings = mWebView.getSettings();
        // The bridge needs JavaScript; DOM storage lets the page keep localStorage and
        // sessionStorage data.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内跳转留在本 WebView
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // An explicit title from the Intent wins; the page title is used only when none
                // was given.
                if (TextUtils.isEmpty(mTitle)) {
                    setTitle(title);
                }
            }
        });
        // The same instance is kept in mJsInterface so onActivityResult can route results back to
        // it.
        mJsInterface = new JsInterface(this, mWebView);
        mWebView.addJavascriptInterface(mJsInterface, JS_NAME);
    }

    @Override
    protected void initData() {
        LogUtils.info("UikitWebActivity load:" + mUrl);
        // An empty url closes the screen after a toast instead of loading nothing.
        if (TextUtils.isEmpty(mUrl)) {
            toast("url为空");
            finish();
            return;
        }
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void setListener() {
        addBackListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history; only at its first page does the Activity close.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    /**
     * JsInterface 打开的相机、录像、相册的结果交回 JsInterface，由它回传给页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK, including a cancel, counts as failure.
        boolean isSuccess = resultCode == Activity.RESULT_OK;
        switch (requestCode) {
            case Config.CAMERA_REQUEST_CODE:
                mJsInterface.cameraCallBack(isSuccess);
                break;
            case Config.VIDEO_REQUEST_CODE:
                mJsInterface.videoCallBack(isSuccess);
                break;
            case Config.ALBUM_REQUEST_CODE:
                // data can be null, for example on cancel, so the album callback may receive a
                // null Uri.
                mJsInterface.albumCallBack(isSuccess, data == null ? null : data.getData());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The bridge is removed and loading stopped before destroy, so page script can no
            // longer reach the bridge during teardown.
            mWebView.removeJavascriptInterface(JS_NAME);
            mWebView.stopLoading();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
