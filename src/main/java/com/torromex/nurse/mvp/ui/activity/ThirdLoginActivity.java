/*
 * Binds a third-party login to a phone number. The start helper passes a login type and an auth
 * code as extras, and beforeSetView reads them back. The screen pre-fills the phone from the
 * stored "USER" entry. It requires the agreement box to be ticked and the phone to pass a format
 * check. It then sends the auth code and phone to the presenter. A successful bind stores the
 * returned user and token and replaces this screen with MainActivity.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.LoginResponse;
import com.torromex.nurse.mvp.contract.IThirdLoginContract;
import com.torromex.nurse.mvp.presenter.ThirdLoginPresenter;
import com.yc.statusbar.bar.StateAppBar;

public class ThirdLoginActivity extends MVPActivity<ThirdLoginPresenter> implements IThirdLoginContract.IThirdLoginView {
    private EditText mEtBindPhone;
    private CheckBox mCbProto;
    private TextView mTvProto;
    private String mLoginType,mAuthCode;

    /**
     * Both values travel under the keys "loginType" and "authCode" that beforeSetView reads.
     */
    public static void start(Activity activity,String loginType,String authCode) {
        Intent intent = new Intent(activity, ThirdLoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("loginType",loginType);
        bundle.putString("authCode",authCode);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // With no extras the call throws; finish() is requested, but the presenter is still
        // created below and setup continues.
        try {
            mLoginType = getIntent().getExtras().getString("loginType");
            mAuthCode = getIntent().getExtras().getString("authCode");
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }

        mPresenter = new ThirdLoginPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.TRANSPARENT);

        setTitle("账户绑定");
        mEtBindPhone = findView(R.id.third_login_et_phone);
        mCbProto = findView(R.id.third_login_check_proto);

        initProtocol();

        // If no user is stored, or it has no phone, the exception is swallowed and the field stays
        // empty for manual entry.
        try {
            User user = SPUtil.get("USER", User.class);
            mEtBindPhone.setText(user.getCellphone());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initProtocol(){
        mTvProto = findView(R.id.third_login_tv_proto);
        String protocol = getString(R.string.login_protocol);
        SpannableStringBuilder ssb = new SpannableStringBuilder(protocol);

        // The span lengths below, 8 and 6, are the character counts of the bracketed titles
        // including both brackets. The string resource must contain both titles, since indexOf
        // gives -1 otherwise and setSpan would then throw.
        int protoStart = protocol.indexOf("《用户服务协议》");
        ClickableSpan protoSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // The links get a fixed color and no underline, overriding the default link look.
                ds.setColor(Color.parseColor("#448CF2"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                bundle.putString("title", "用户服务协议");
                skip(ProtocolActivity.class, bundle);
            }
        };
        ssb.setSpan(protoSpan, protoStart, protoStart + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyStart = protocol.indexOf("《隐私政策》");
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#448CF2"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "5");
                bundle.putString("title", "隐私政策");
                skip(ProtocolActivity.class, bundle);
            }
        };
        ssb.setSpan(privacySpan, privacyStart, privacyStart+6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvProto.setText(ssb);
        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        addBackListener();
    }

    @Override
    protected void setListener() {
        findView(R.id.third_login_tv_bind).setOnClickListener(v -> doThirdLogin());
    }

    private void doThirdLogin(){
        // The checks run in order: agreement first, then empty input, then format, and each
        // failure stops with a toast.
        if(!mCbProto.isChecked()){
            toast("请阅读并同意相关协议");
            return;
        }

        String cellphone = mEtBindPhone.getText().toString();
        if(TextUtils.isEmpty(cellphone)){
            toast("手机号码不能为空");
            return;
        }

        // The pattern accepts exactly 11 digits starting with 1; "12345" fails on length and
        // "23456789012" fails on the first digit.
        if(!matches("^1[0-9]{10}$",cellphone)){
            toast("不正确的手机号");
            mEtBindPhone.requestFocus();
            return;
        }

        // Only the auth code and phone are sent; mLoginType is not passed on.
        mPresenter.doLoginBind(mAuthCode,cellphone);
    }

    private boolean matches(String regex, String cellphone) {
        return cellphone.matches(regex);
    }

    @Override
    public void getLoginBindResult(LoginResponse response) {
        if(response.isSuccess()){
            // The whole body is stored as "USER", the same key initView reads to pre-fill the
            // phone.
            SPUtil.put("USER",response.getBody());
            SPUtil.put("TOKEN",response.getBody().getToken());

            skip(MainActivity.class);
            // Finishing removes this screen so Back from MainActivity does not return to the bind
            // form.
            finish();
        }else{
            toast(response.getResult_msg());
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_third_login;
    }
}
