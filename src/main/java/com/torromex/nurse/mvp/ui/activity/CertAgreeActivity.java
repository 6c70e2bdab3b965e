/*
 * Shows the certificate service agreement and records the user's consent for CertActivity.
 * initData picks the visible sections from the "type" extra and requests the protocol, and
 * getProtocolResult loads its HTML into the WebView. The apply button becomes usable only after
 * the scroll view is scrolled near its bottom. Apply saves the consent; a successful save ends the
 * screen with RESULT_OK and the response, while back ends it with -1086.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.http.OkHttp3Utils;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.view.ScriptText;

import com.torromex.nurse.R;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.CertAgreeResponse;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.mvp.contract.ICertAgreeContract;
import com.torromex.nurse.mvp.presenter.CertAgreePresenter;
import com.yc.statusbar.bar.StateAppBar;

public class CertAgreeActivity extends MVPActivity<CertAgreePresenter> implements ICertAgreeContract.ICertAgreeView {

    private ScrollView mScrollView;
    private WebView mWebView;
    private TextView mTvName;
    private ScriptText mTvCard;
    private boolean isScrolledToBottom = false;
    private String mOperation;
    /**
     * Read from storage when the activity object is constructed, before any lifecycle call.
     */
    private User mUser = SPUtil.get("USER", User.class);
    private TextView mTvApply;
    private ProtocolResponse response;
    private View mDunRoot;
    private View mCloudRoot;
    private int mType;

    /**
     * Starts for a result with request code 10086; operation is the label sent with the saved
     * consent, and type picks the sections shown.
     */
    public static void start(Activity activity, String operation, int type) {
        Intent intent = new Intent(activity, CertAgreeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("operation", operation);
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 10086);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_cert_agree;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Missing extras throw inside the try and finish the screen; the presenter is still
        // created afterwards.
        try {
            mOperation = getIntent().getExtras().getString("operation");
            mType = getIntent().getExtras().getInt("type");
        } catch (Exception e) {
            finish();
        }
        mPresenter = new CertAgreePresenter(this);
    }


    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("证书申请");
        mScrollView = (ScrollView) findView(R.id.cert_agree_dsv);
        mTvName = (TextView) findView(R.id.cert_agree_tv_name);
        mTvCard = (ScriptText) findView(R.id.cert_agree_tv_card);
        mDunRoot = findView(R.id.cert_agree_dun_root);
        mCloudRoot = findView(R.id.cert_agree_cloud_root);
        mTvApply = (TextView) findView(R.id.cert_agree_apply);
        mTvApply.setEnabled(false);
        initWebView();
    }

    private void initWebView() {
        mWebView = (WebView) findView(R.id.cert_agree_web);
        WebSettings settings = mWebView.getSettings();
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 支持JS
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        // 调整缩放
        settings.setSupportZoom(true);
        // 支持数据库存储
        settings.setDatabaseEnabled(true);
        // 不支持文件访问
        settings.setAllowFileAccess(false);
        // 支持DOM存储
        settings.setDomStorageEnabled(true);
        // 不允许file协议下的JS访问其他来源
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // 设置默认编码
        settings.setDefaultTextEncodingName("UTF-8");
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void initData() {
        mTvName.setText(mUser.getUname());
        mTvCard.setText(mUser.getCardNo());
        // Type 1 shows the dun section, 2 the cloud section and 3 both; any other value leaves
        // both as the layout sets them.
        switch (mType){
            case 1:
                mDunRoot.setVisibility(View.VISIBLE);
                break;
            case 2:
                mCloudRoot.setVisibility(View.VISIBLE);
                break;
            case 3:
                mDunRoot.setVisibility(View.VISIBLE);
                mCloudRoot.setVisibility(View.VISIBLE);
                break;
        }

        mPresenter.getNurseProtocol("4");
    }

    @Override
    protected void setListener() {
        // The toolbar back button returns -1086 with an empty bundle, which CertActivity reports
        // as a cancel.
        addBackListener(v -> setBackWithResult(-1086, new Bundle()));
        // response is set only by a successful protocol load. Apply can be enabled by
        // scrolling before that, so a tap is ignored until the load succeeds.
        mTvApply.setOnClickListener(v -> {
            if (response != null) {
                // Sends the protocol's name and version, the operation label, device info from
                // OkHttp3Utils, the fixed "1" and the type as a string.
                mPresenter.doSaveAgree(response.getBody().getName(), response.getBody().getVersion(), mOperation, OkHttp3Utils.getMobileInfo(), "1", String.valueOf(mType));
            }
        });
        // Once isScrolledToBottom is set, checks stop until a new protocol load resets it.
        // Example: with a scroll view 800 px high and content 2000 px high, the button enables
        // once scrollY reaches 1180, since 1180 + 800 = 1980 = 2000 − 20.
        mScrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // 如果已经触底，不再检查
            if (isScrolledToBottom) {
                return;
            }
            View child = mScrollView.getChildAt(0);
            if (child == null) {
                return;
            }
            int childHeight = child.getHeight();
            // 检查是否滚动到底部
            if (scrollY + mScrollView.getHeight() >= childHeight - 20) {  // 设置一个允许误差范围
                isScrolledToBottom = true;
                mTvApply.setEnabled(true);
            }
        });
    }

    @Override
    public void getProtocolResult(ProtocolResponse response) {
        if (response.isSuccess()) {
            this.response = response;
            // This is re-disabled on each load, and the scroll check is reset so that reaching
            // the bottom of the loaded text enables it again.
            isScrolledToBottom = false;
            mTvApply.setEnabled(false);
            // The HTML is loaded with about:blank as its base and no history URL.
            mWebView.loadDataWithBaseURL("about:blank", response.getBody().getProtocolContent(), "text/html", "UTF-8", null);
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doSaveAgreeResult(CertAgreeResponse response) {
        // The whole response is serialized into the result so CertActivity can later read the
        // agreement ids.
        if (response.isSuccess()){
            Bundle bundle = new Bundle();
            bundle.putSerializable("response",response);
            setBackWithResult(RESULT_OK, bundle);
        }else {
            toast(response.getResult_msg());
        }
    }

    /**
     * The system back key also reports a cancel with -1086.
     */
    @Override
    public int onPressBack() {
        setBackWithResult(-1086, new Bundle());
        return 2;
    }
}
