/*
 * Runs the login screen: it checks first-launch consent, picks the hospital server, and offers
 * SMS, WeChat, face and fingerprint login. onResume reads the saved hospital, points RetrofitUtils
 * at its server, and stores the normalized address in mTvHospital's tag; later steps rely on that.
 * The slide captcha reads the tag as its domain, and most steps check that the hospital text is
 * not empty. Until the consent dialog is confirmed, the hospital, activate, code and submit
 * buttons reopen the dialog instead of acting. The presenter calls back with SMS and login
 * results. A successful login saves the user and token, then opens the main screen.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.verification.config.VConfig;
import cn.com.torromex.verification.widget.BlockPuzzleDialog;

import com.torromex.nurse.R;
import com.torromex.nurse.entity.BiometricNonce;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.face.FaceHelper;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.http.response.LoginResponse;
import com.torromex.nurse.mvp.contract.ILoginContract;
import com.torromex.nurse.mvp.presenter.LoginPresenter;
import cn.com.torromex.util.DownTimer;
import com.torromex.nurse.util.FingerUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yc.statusbar.bar.StateAppBar;

import java.util.Objects;

/**
 * Describe: 登录
 */
public class LoginActivity extends MVPActivity<LoginPresenter> implements ILoginContract.ILoginView {
    private TextView mTvHospital, mTvCode, mTvSubmit, mTvActivate, mTvProto;
    private EditText mEtPhone, mEtCode;
    private ImageView mImgWx, mImgZfb, mImgFinger, mImgFace;
    private CheckBox mCbProto;
    /**
     * The first-launch consent dialog; keeping it lets showFirstDialog dismiss a dialog that is
     * still showing before it builds a new one.
     */
    private Dialog mDialog;

    /**
     * The message is shown as a toast in beforeSetView; a missing extras bundle is caught there,
     * and no toast appears.
     */
    public static void start(Context context, String str) {
        Intent intent = new Intent(context, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("message", str);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        try {
            toast(Objects.requireNonNull(getIntent().getExtras()).getString("message"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPresenter = new LoginPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        StateAppBar.translucentStatusBar(this, true);
        StateAppBar.setStatusBarLightMode(this, Color.TRANSPARENT);
        mEtPhone = (EditText) findView(R.id.login_et_phone);
        mEtCode = (EditText) findView(R.id.login_et_code);
        mTvCode = (TextView) findView(R.id.login_tv_code);
        mTvHospital = (TextView) findView(R.id.login_tv_hospital);
        mCbProto = (CheckBox) findView(R.id.login_check_proto);
        mTvProto = (TextView) findView(R.id.login_tv_proto);
        mTvSubmit = (TextView) findView(R.id.login_tv_submit);
        mTvActivate = (TextView) findView(R.id.login_tv_activate);
        mImgWx = (ImageView) findView(R.id.login_img_wx);
        mImgZfb = (ImageView) findView(R.id.login_img_zfb);
        mImgFinger = (ImageView) findView(R.id.login_img_finger);
        mImgFace = (ImageView) findView(R.id.login_img_face);
        initProtocol();
    }

    /**
     * The span lengths 8 and 6 are the character counts of 《用户服务协议》 and 《隐私政策》, brackets included.
     * The login_protocol string must contain both titles, because indexOf returns -1 otherwise and
     * setSpan would be given a negative start.
     */
    private void initProtocol() {
        mTvProto = (TextView) findView(R.id.login_tv_proto);
        String marks = getString(R.string.login_protocol);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(marks);
        // 《用户服务协议》
        int idx = marks.indexOf("《用户服务协议》");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#448CF2"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Bundle bundle = new Bundle();
                // The type and title extras tell ProtocolActivity which document to show; the same
                // type values are used again in initFirstLoginProtocol.
                bundle.putString("type", "1");
                bundle.putString("title", "用户服务协议");
                skip(ProtocolActivity.class, bundle);
            }
        };
        spannableStringBuilder.setSpan(clickableSpan, idx, idx + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 《隐私政策》
        int idx1 = marks.indexOf("《隐私政策》");
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#448CF2"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "5");
                bundle.putString("title", "隐私政策");
                skip(ProtocolActivity.class, bundle);
            }
        };
        spannableStringBuilder.setSpan(span, idx1, idx1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProto.setText(spannableStringBuilder);
        // LinkMovementMethod is required for taps on the ClickableSpans to reach onClick.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        if (isFirstLogin()) {
            showFirstDialog();
        }
    }


    /**
     * Any exception while reading the stored flag or unboxing it returns true, so the consent
     * dialog is shown rather than skipped.
     */
    private boolean isFirstLogin() {
        try {
            return SPUtil.get("IS_FIRST", Boolean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void setListener() {
        // Each of these four buttons checks consent first; the dialog's confirm button is the only
        // place that stores IS_FIRST as false.
        mTvHospital.setOnClickListener(v -> {
            if (isFirstLogin()) {
                showFirstDialog();
                return;
            }
            skip(ServerActivity.class);
        });

        mTvActivate.setOnClickListener(v -> {
            if (isFirstLogin()) {
                showFirstDialog();
                return;
            }
            // Activation needs a chosen hospital, since the server address comes from it.
            if (TextUtils.isEmpty(mTvHospital.getText().toString())) {
                toast("请选择医院");
                return;
            }

            skip(ActivateActivity.class);
        });
        mTvCode.setOnClickListener(v -> {
            if (isFirstLogin()) {
                showFirstDialog();
                return;
            }
            doSendCode();
        });
        mTvSubmit.setOnClickListener(v -> {
            if (isFirstLogin()) {
                showFirstDialog();
                return;
            }
            doLogin();
        });


        // The actions sit in SccaOnClickListener's throttle callback rather than onClick.
        mImgWx.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View view) {
                openWxLogin();
            }
        });

        mImgFace.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View view) {
                // The stored nonce is checked again on click, because it may have changed since
                // onResume decided whether to show the icon; without a phone and nonce the tap
                // does nothing.
                BiometricNonce nonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
                if (UiConfigUtil.isBiometricLogin() && nonce != null
                        && !TextUtils.isEmpty(nonce.getNonce())
                        && !TextUtils.isEmpty(nonce.getPhone())) {
                    skip(FaceLoginActivity.class);
                }
            }
        });
        mImgFinger.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View view) {
                BiometricNonce nonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
                if (UiConfigUtil.isBiometricLogin() && nonce != null
                        && !TextUtils.isEmpty(nonce.getNonce())
                        && !TextUtils.isEmpty(nonce.getPhone())) {
                    skip(FingerLoginActivity.class);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A saved hospital with a server address that lacks a trailing slash gets one appended
            // before it becomes the Retrofit base domain. Any exception here, such as a missing
            // server address, ends in the toast asking the user to reset the server address.
            HospitalResponse.Hospital hos = SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class);
            if (hos != null) {
                String nurseServer = hos.getNurseServer();
                if (!nurseServer.endsWith("/")) {
                    nurseServer += "/";
                }
                RetrofitUtils.changeDomain(nurseServer);
                mTvHospital.setText(hos.getName());
                // The tag holds the normalized address; doSendCode passes it to the slide captcha
                // as its domain.
                mTvHospital.setTag(nurseServer);
            } else {
                // With no saved hospital the text is empty, and the hospital checks in the click
                // handlers then block sending, activation, login and WeChat.
                mTvHospital.setText(null);
                mTvHospital.setTag(null);
            }
        } catch (Exception e) {
            toast("地址不正确,请重新设置服务器地址");
        }

        try {
            // Both icons start hidden and are shown only when every condition holds, so a stale
            // visible state never survives a resume.
            mImgFace.setVisibility(View.GONE);
            mImgFinger.setVisibility(View.GONE);
            BiometricNonce nonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
            // The face icon also needs device face support and an enrolled face; the fingerprint
            // icon needs FingerUtil.checkSupport to return 0.
            if (UiConfigUtil.isBiometricLogin() && FaceHelper.getInstance().isSupport()
                    && FaceHelper.getInstance().isEnrolled()
                    && nonce != null
                    && !TextUtils.isEmpty(nonce.getPhone())
                    && !TextUtils.isEmpty(nonce.getNonce())) {
                mImgFace.setVisibility(View.VISIBLE);
            }
            if (UiConfigUtil.isBiometricLogin() && FingerUtil.checkSupport(mContext) == 0
                    && nonce != null
                    && !TextUtils.isEmpty(nonce.getPhone())
                    && !TextUtils.isEmpty(nonce.getNonce())) {
                mImgFinger.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in order: hospital, phone present, phone format. For example, "13800000000"
     * passes the pattern (a 1 followed by ten digits), while a ten-digit number fails and the
     * phone field gets focus. Unlike doLogin, this does not require the protocol checkbox.
     */
    public void doSendCode() {
        if (TextUtils.isEmpty(mTvHospital.getText().toString())) {
            toast("请选择医院");
            return;
        }
        final String phone = mEtPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号");
            return;
        }
        if (!matches("^1[0-9]{10}$", phone)) {
            toast("不正确的手机号");
            mEtPhone.requestFocus();
            return;
        }
        if (UiConfigUtil.isSlideCaptcha()) {
            // The captcha endpoints are resolved against the hospital address in the tag. The
            // response is read as successful when result_code is "0", with the body and message
            // taken from the named fields.
            VConfig config = VConfig.builder().domain((String) mTvHospital.getTag())
                    .async("api/nurse/user/getCaptcha")
                    .check("api/nurse/user/checkCaptcha")
                    .resultOk("0")
                    .resultBodyField("body")
                    .resultMsgField("result_msg")
                    .resultOkField("result_code")
                    .build();
            BlockPuzzleDialog dialog = new BlockPuzzleDialog(mContext, config);
            // The dialog's result string goes to the presenter with the phone; without the slide
            // captcha an empty string is sent instead.
            dialog.setOnResultsListener(str -> {
                dialog.dismiss();
                mPresenter.doSendSmsCode(phone, str);
            });
            dialog.show();
        } else {
            mPresenter.doSendSmsCode(phone, "");
        }
    }

    /**
     * String.matches tests the whole string, so the pattern must match the phone from its first
     * character to its last.
     */
    private boolean matches(String match, String str) {
        return str.matches(match);
    }

    /**
     * The protocol checkbox is checked first here, before the hospital, phone and code checks.
     */
    private void doLogin() {
        if (!mCbProto.isChecked()) {
            toast("请阅读并同意相关协议");
            return;
        }
        if (TextUtils.isEmpty(mTvHospital.getText().toString())) {
            toast("请选择医院");
            return;
        }
        final String phone = mEtPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号");
            return;
        }
        if (!matches("^1[0-9]{10}$", phone)) {
            toast("不正确的手机号");
            mEtPhone.requestFocus();
            return;
        }
        final String code = mEtCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            toast("请输入验证码");
            return;
        }

        mPresenter.doLogin(phone, code);
    }

    /**
     * Returns 0 when biometric login is enabled and a phone and nonce are stored, and 1 otherwise;
     * the base class decides what each value does. A failed read leaves the result at 1.
     */
    @Override
    public int onPressBack() {
        int result = 1;
        try {
            BiometricNonce nonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
            if (UiConfigUtil.isBiometricLogin() && nonce != null
                    && !TextUtils.isEmpty(nonce.getPhone())
                    && !TextUtils.isEmpty(nonce.getNonce())) {
                result = 0;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Checks run in order: hospital, protocol consent, the hospital's WeChat setting, then whether
     * the WeChat client is installed. Only then is an authorization request sent, with the
     * userinfo scope and a fixed state value.
     */
    public void openWxLogin() {
        if (TextUtils.isEmpty(mTvHospital.getText().toString())) {
            toast("请选择医院");
            return;
        }
        if (!mCbProto.isChecked()) {
            toast("请阅读并同意相关协议");
            return;
        }
        if (!UiConfigUtil.isWxLogin()) {
            toast("当前医院未开通该服务");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            toast("请安装微信客户端");
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "nurse_android";
        api.sendReq(req);
    }

    @Override
    public void doSendSmsResult(BaseResponse body) {
        if (body.isSuccess()) {
            // Starts a 60-second countdown on the code button, ticking every second.
            new DownTimer(mTvCode, 60000L, 1000L).start();
        } else {
            toast(body.getResult_msg());
        }
    }

    @Override
    public void doLoginResult(LoginResponse loginResponse) {
        if (loginResponse.isSuccess()) {
            // The whole user body and its token are stored separately under USER and TOKEN.
            SPUtil.put("USER", loginResponse.getBody());
            SPUtil.put("TOKEN", loginResponse.getBody().getToken());
            skip(MainActivity.class);
            // Finishing means the back button from the main screen does not return to login.
            finish();
        } else {
            toast(loginResponse.getResult_msg());
        }
    }


    /**
     * The dialog cannot be cancelled by a touch outside or by back; only its two buttons close it.
     */
    public void showFirstDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View layout = LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_first_login, null, false);
        builder.setView(layout);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mDialog.show();
        TextView tvContent = layout.findViewById(R.id.dialog_tv_content);
        initFirstLoginProtocol(tvContent);
        // Cancel only dismisses, so IS_FIRST stays unset and the gated buttons keep reopening this
        // dialog.
        layout.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            mDialog.dismiss();
        });

        layout.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            // Confirm stores consent, then starts Bugly crash reporting and logging, so neither
            // begins before the user agrees. The device id becomes the crash report user id only
            // when it is not empty.
            mDialog.dismiss();
            SPUtil.put("IS_FIRST", false);
            CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID", false);
            String deviceID = DeviceUtil.getDeviceID();
            if (!TextUtils.isEmpty(deviceID)) {
                CrashReport.setUserId(deviceID);
            }
            LogUtils.initLog();
        });
    }

    //初始化login隐私协议
    private void initFirstLoginProtocol(TextView tv) {
        String marks = getString(R.string.first_protocol);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(marks);
        // 《用户服务协议》
        int index1 = marks.indexOf("《用户服务协议》");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#448CF2"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                bundle.putString("title", "用户服务协议");
                skip(ProtocolActivity.class, bundle);
            }
        };
        spannableStringBuilder.setSpan(clickableSpan, index1, index1 + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 《第三方SDK及cookie说明》
        int index2 = marks.indexOf("《第三方SDK及cookie说明》");
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#448CF2"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "10");
                bundle.putString("title", "第三方SDK及cookie说明");
                skip(ProtocolActivity.class, bundle);
            }
        };
        spannableStringBuilder.setSpan(span1, index2, index2 + 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // 《隐私政策》
        int index3 = marks.indexOf("《隐私政策》");
        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#448CF2"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "5");
                bundle.putString("title", "隐私政策");
                skip(ProtocolActivity.class, bundle);
            }
        };
        spannableStringBuilder.setSpan(span2, index3, index3 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 《隐私政策》
        int index4 = marks.lastIndexOf("《隐私政策》");
        ClickableSpan span3 = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#448CF2"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "5");
                bundle.putString("title", "隐私政策");
                skip(ProtocolActivity.class, bundle);
            }
        };
        spannableStringBuilder.setSpan(span3, index4, index4 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableStringBuilder);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
