/*
 * Turns on automatic signing by one of two flows, chosen by the UiConfigUtil flags that both
 * initProtocol and the submit handler check. Under the new standard with cloud certificates,
 * submit asks the presenter for the user's certificate status. If the user has a new cloud
 * certificate, an authorization URL is fetched and opened in MobileShieldUIKit, isAutoSign is set,
 * and onResume keeps querying the status until passwordless auth is enabled. Otherwise, protocol
 * text loaded in initData is signed as PKCS#7 with SM2 using the certificate password the user
 * types. The text and signature then go to enableAutoSign, and a successful result closes the
 * screen.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.mobileshielduikit.MobileShieldUIKit;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.AuthStatusResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IScanAutoSignContract;
import com.torromex.nurse.mvp.presenter.ScanAutoSignPresenter;
import com.torromex.nurse.mvp.ui.dialog.CertApplyDialog;
import com.torromex.nurse.util.CertStatusUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.torromex.nurse.view.SccaKeyBoard;
import com.yc.statusbar.bar.StateAppBar;

public class ScanAutoSignActivity extends MVPActivity<ScanAutoSignPresenter> implements IScanAutoSignContract.IScanAutoSignView {
    private TextView mTvProto;
    private CheckBox mCheckProto;
    /**
     * Protocol text from getProtocolResult. It is both the signed payload and the content sent to
     * enableAutoSign, and stays null until that result arrives.
     */
    private String mContent;
    /**
     * Set once the cloud authorization page is opened and never cleared, so every later resume
     * re-queries the status.
     */
    private boolean isAutoSign = false;
    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new ScanAutoSignPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_scan_auto_sign;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(ScanAutoSignActivity.this, -1);
        setTitle("自动签署");

        initProtocol();
    }

    private void initProtocol() {
        // The protocol checkbox row is hidden under the new standard with cloud certificates, and
        // that path never checks it.
        findView(R.id.scan_auto_sign_check_root).setVisibility(UiConfigUtil.isCertNewStandard()&&UiConfigUtil.isCertNewStandardCloudCert()? View.GONE:View.VISIBLE);
        mCheckProto = (CheckBox) findView(R.id.scan_auto_sign_check_proto);
        mTvProto = (TextView) findView(R.id.scan_auto_sign_tv_proto);
        String text = getString(R.string.auto_sign_protocol);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        final int startIndex = text.indexOf("《风险提示告知书》");
        // 9 is the length of the bracketed title including both 《》 marks, so the span covers
        // exactly that title.
        final int endIndex = startIndex + 9;

        ClickableSpan fxtsClickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#448CF2"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "2");
                bundle.putString("title", "风险提示告知书");
                // The "type" string picks which protocol ProtocolActivity shows; the other link
                // passes "3".
                skip(ProtocolActivity.class, bundle);
            }
        };
        builder.setSpan(fxtsClickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final int startIndex2 = text.indexOf("《医疗文书自动签署授权协议》");
        // 14 is the length of this bracketed title with its 《》 marks.
        final int endIndex2 = startIndex2 + 14;
        ClickableSpan zdqsClickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#448CF2"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "3");
                bundle.putString("title", "医疗文书自动签署授权协议");
                skip(ProtocolActivity.class, bundle);
            }
        };
        builder.setSpan(zdqsClickableSpan, startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvProto.setText(builder);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        // Protocol text is fetched only for the local-certificate flow; the cloud-certificate flow
        // signs nothing locally.
        if (!(UiConfigUtil.isCertNewStandard()&&UiConfigUtil.isCertNewStandardCloudCert())){
            mPresenter.getNurseProtocol();
        }
    }

    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.scan_auto_sign_tv_submit).setOnClickListener(v -> {
            if (UiConfigUtil.isCertNewStandard()&&UiConfigUtil.isCertNewStandardCloudCert()) {
                //新标准，同时开启云证书
                mPresenter.fetchUserCertStatus();
            } else {
                // The local flow needs three things in order: the box is checked, the protocol
                // text has loaded, and CertStatusUtil accepts the certificate. The password
                // keyboard opens only after all three pass.
                if (!mCheckProto.isChecked()) {
                    toast("请阅读并同意相关协议");
                    return;
                }
                if (TextUtils.isEmpty(mContent)) {
                    toast("获取协议内容失败,无法开启自动签名");
                    return;
                }

                if (!CertStatusUtil.getInstance().isVolid(mContext)) {
                    return;
                }
                SccaKeyBoard.create(mContext).setHidden(true).setOutSideClick(true).setTitle("请输入证书密码").addListener(new SccaKeyBoard.OnResultListener() {
                    @Override
                    public void result(String pwd) {
                        User user = SPUtil.get("USER", User.class);
                        String did = SPUtil.get(Config.getDID(), String.class);
                        // The encrypted form of the user id is used only when the value stored
                        // under Config.getDID() and Config.getLDID() are both empty; otherwise the
                        // plain id is passed. It must match the name the certificate was stored
                        // under for signing to find it.
                        String userName = (TextUtils.isEmpty(did) && TextUtils.isEmpty(Config.getLDID())) ? EncryptUtil.encryUserName(mContext, user.getId()) : user.getId();
                        showLoading(false, "");
                        DunService.getInstance().signPkcs7WithUserName(userName, SCCACertAlgType.SM2(), mContent, pwd, new CallBack() {
                            @Override
                            public void onSuccess(String sign) {
                                dissLoading();
                                // The server gets the exact text that was signed, together with
                                // its signature.
                                mPresenter.enableAutoSign(mContent, sign);
                            }

                            @Override
                            public void onError(String s) {
                                dissLoading();
                                // This one SDK error code gets a specific wrong-password message;
                                // all other codes are mapped through ErrorUtil.
                                if ("0x00000050".equals(s)) {
                                    toast("证书密码错误");
                                } else {
                                    toast(ErrorUtil.getErrorMsg(s));
                                }
                            }
                        });
                    }

                    @Override
                    public void finish() {
                        toast("用户取消");
                    }
                }).build().show();
            }
        });
    }

    @Override
    public void getProtocolResult(String content) {
        this.mContent = content;
    }

    @Override
    public void enableAutoSignResult(BooleanResponse response) {
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            finish();
        }
    }

    @Override
    public void fetchUserCertStatusResult(UserCertStatusResponse response) {
        if (response.isSuccess()){
            if (response.getBody().isHasCloudCert()) {
                // Only a new cloud certificate leads to authorization; having none, or an older
                // one, prompts the user to apply for one.
                if (response.getBody().isNewCloudCert()) {
                    mPresenter.getCcPwdAuthUrl();
                } else {
                    showNoCertDialog();
                }
            } else {
                showNoCertDialog();
            }
        }else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getCcPwdAuthUrlResult(CertUrlResponse response) {
        if (response.isSuccess()){
            isAutoSign = true;
            // The authorization runs outside this screen, so the result is checked in onResume
            // when the user comes back.
            MobileShieldUIKit.getInstance().start(response.getBody().getUrl());
        }else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void queryCcPwdAuthStatus(AuthStatusResponse response) {
        if (response.isSuccess()){
            // If auth is still not enabled, nothing happens and the user stays here to try again.
            if (response.getBody().isPasswordlessAuthEnabled()){
                finish();
                toast(response.getResult_msg());
            }
        }else {
            toast(response.getResult_msg());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAutoSign) {
            mPresenter.queryCcPwdAuthStatus();
        }
    }


    /**
     * 弹窗提示去办理证书
     */
    private void showNoCertDialog() {
        CertApplyDialog certApplyDialog = CertApplyDialog.newInstance(2);
        // Back press cannot dismiss it, so the dialog itself must be used to close it.
        certApplyDialog.setCancelable(false);
        certApplyDialog.show(getSupportFragmentManager(), "CertApplyDialog");
    }
}
