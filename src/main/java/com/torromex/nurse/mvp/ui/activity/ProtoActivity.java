/*
 * Shows a protocol text fetched from the server in a WebView. The extras "type" and "title" choose
 * which text to fetch and set the page title. Each onResume asks the presenter again, and
 * getProtocolResult either loads the returned HTML into the WebView or shows the server's message.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.torromex.base.MVPActivity;

import com.torromex.nurse.R;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.mvp.contract.IProtoContract;
import com.torromex.nurse.mvp.presenter.ProtoPresenter;
import com.yc.statusbar.bar.StateAppBar;

public class ProtoActivity extends MVPActivity<ProtoPresenter>
        implements IProtoContract.IProtoView {

    private WebView mWebView;
    private String mType;
    private String mTitle;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        try {
            Bundle bundle = getIntent().getExtras();
            // If the extras are missing the screen finishes; the presenter is still created after
            // the try, so later lifecycle calls have one.
            mType = bundle.getString("type");
            mTitle = bundle.getString("title");
        } catch (Exception e) {
            finish();
        }
        mPresenter = new ProtoPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle(mTitle);
        initWebView();
    }


    private void initWebView() {
        mWebView = (WebView) findView(R.id.proto_web);
        WebSettings settings = mWebView.getSettings();
        // With no cache, each load uses only the content just fetched, while JavaScript and DOM
        // storage let the returned HTML run its scripts.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setDefaultTextEncodingName("UTF-8");
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the common protocol when Config.DOMAIN equals one fixed address and the nurse
        // protocol otherwise; because this runs in onResume, the text is fetched again each time
        // the screen comes back to the front.
        if (Config.DOMAIN.equals("https://portal.example/"))
            mPresenter.getCommonProtocol(mType);
        else mPresenter.getNurseProtocol(mType);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_proto;
    }

    @Override
    protected void setListener() {
        addBackListener(false);
    }


    @Override
    public void getProtocolResult(ProtocolResponse response) {
        if (response.isSuccess()) {
            // The HTML arrives as a string and is loaded with an about:blank base and UTF-8, so no
            // page address is requested.
            mWebView.loadDataWithBaseURL("about:blank", response.getBody().getProtocolContent(), "text/html", "UTF-8", null);
        } else toast(response.getResult_msg());
    }
}
