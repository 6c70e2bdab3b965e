/*
 * Renders one agreement document as HTML in a WebView. The document type and the screen title
 * arrive as intent extras. Each onResume refetches the document, choosing between the common
 * endpoint and the nurse-server endpoint. The nurse-server endpoint is used only when the stored
 * HOSPITAL record has a non-empty nurse server. getProtocolResult loads the returned HTML or
 * toasts the server message.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.mvp.contract.IProtocolContract;
import com.torromex.nurse.mvp.presenter.ProtocolPresenter;
import com.yc.statusbar.bar.StateAppBar;

public class ProtocolActivity extends MVPActivity<ProtocolPresenter> implements IProtocolContract.IProtocolView {

    private WebView mWebView;
    private String mType;
    private String mTitle;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // With no extras, getExtras() returns null and the lookup throws, so finish() is called.
        // Execution still continues to create the presenter, with mType and mTitle left null.
        try {
            Bundle bundle = getIntent().getExtras();
            mType = bundle.getString("type");
            mTitle = bundle.getString("title");
        } catch (Exception e) {
            finish();
        }
        mPresenter = new ProtocolPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle(mTitle);
        initWebView();
    }

    private void initWebView() {
        mWebView = findView(R.id.proto_web);
        WebSettings webSettings = mWebView.getSettings();
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        // 设置支持访问文件
        webSettings.setAllowFileAccess(true);
        //设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts true, so any failure before the assignment below falls back to the common
        // protocol.
        boolean commonPro = true;
        try {
            HospitalResponse.Hospital hospital = SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class);
            String nurseServer = hospital.getNurseServer();
            // An empty server keeps the common protocol, as does a missing hospital or server
            // (exception).
            commonPro = TextUtils.isEmpty(nurseServer);
            if (!nurseServer.endsWith("/")) {
                nurseServer = nurseServer + "/";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (commonPro) {
            // mType is the "type" extra, passed through unchanged.
            mPresenter.getCommonProtocol(mType);
        } else {
            mPresenter.getNurseProtocol(mType);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        addBackListener();
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_proto;
    }

    @Override
    public void getProtocolResult(ProtocolResponse response) {
        if (response.isSuccess()) {
            // The HTML string is loaded with about:blank as its base URL and UTF-8 encoding, so
            // relative links in the content resolve against about:blank.
            mWebView.loadDataWithBaseURL("about:blank", response.getBody().getProtocolContent(), "text/html", "UTF-8", null);
        } else {
            toast(response.getResult_msg());
        }
    }
}
