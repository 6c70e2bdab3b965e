/*
 * Lets the user turn on fingerprint authentication, then shows either the setup panel or the
 * enabled panel depending on whether a fingerprint nonce record is saved. Under the new
 * certificate standard, a fingerprint check leads to a certificate status query and an H5 signing
 * page; the activity polls the signing status on each resume. Under the old standard, the
 * certificate PIN is checked, then the fingerprint, and the PIN is saved; in biometric-login mode
 * the protocol text is also PKCS7-signed and sent to the server. Every success path ends by
 * requesting a nonce, which is stored together with the user's phone and hospital name. The
 * protocol text in mContent must have arrived from the presenter before the signing steps use it.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.mobileshielduikit.MobileShieldUIKit;
import cn.com.torromex.util.SPUtil;

import com.hailong.biometricprompt.fingerprint.FingerprintCallback;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.entity.BiometricNonce;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IFingerContract;
import com.torromex.nurse.mvp.presenter.FingerPresenter;
import com.torromex.nurse.mvp.ui.dialog.CertApplyDialog;
import com.torromex.nurse.util.CertStatusUtil;
import com.torromex.nurse.util.FingerUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.torromex.nurse.view.SccaKeyBoard;
import com.yc.statusbar.bar.StateAppBar;

/**
 * @说明: 指纹
 */
public class FingerActivity extends MVPActivity<FingerPresenter> implements IFingerContract.IFingerView {
    private TextView mTvTips;
    private Switch mAuthSwitch;
    /**
     * mSuccRoot and mNormalRoot are mutually exclusive panels: every branch that shows one hides
     * the other.
     */
    private View mSuccRoot;
    private View mNormalRoot;
    private CheckBox mCbProto;
    private TextView mTvProto;
    /**协议内容*/
    private String mContent;
    /**是否是跳转H5证书签署*/
    private boolean isH5Sign=false;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter must exist before the protocol request below, because getNonceResult,
        // getProtocolResult and the other callbacks all route through it.
        this.mPresenter = new FingerPresenter(this);
        //获取指纹服务协议
        mPresenter.getNurseProtocol();
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("指纹认证");
        mNormalRoot=findView(R.id.finger_normal_root);
        mTvTips=findView(R.id.finger_tv_tips);
        mTvTips.setText(UiConfigUtil.isCertNewStandard()?"可使用指纹进行登录操作，由您对操作结果全权负责。":"可使用指纹进行登录、签署操作，由您对操作结果全权负责。");
        mCbProto=findView(R.id.finger_check_proto);
        mTvProto=findView(R.id.finger_tv_proto);
        mSuccRoot=findView(R.id.finger_succ_root);
        mAuthSwitch = findView(R.id.finger_auth_switch);
        //判断指纹是否开启
        try{
            // Code 0 from checkSupport means full support, the same meaning initData and the
            // submit handler give it; any other code, or an exception, shows the setup panel.
            if(FingerUtil.checkSupport(mContext)==0){
                // The record is written by getNonceResult; fingerprint counts as enabled only when
                // both its nonce and its phone are non-empty.
                BiometricNonce body=SPUtil.get(Config.getFreeNonce(),BiometricNonce.class);
                if(body!=null&& !TextUtils.isEmpty(body.getNonce())&& !TextUtils.isEmpty(body.getPhone())){
                    mNormalRoot.setVisibility(View.GONE);
                    mSuccRoot.setVisibility(View.VISIBLE);
                }else{
                    mNormalRoot.setVisibility(View.VISIBLE);
                    mSuccRoot.setVisibility(View.GONE);
                }
            }else{
                mNormalRoot.setVisibility(View.VISIBLE);
                mSuccRoot.setVisibility(View.GONE);
            }
        }catch (Exception e){
            mNormalRoot.setVisibility(View.VISIBLE);
            mSuccRoot.setVisibility(View.GONE);
        }
        initProtocol();
    }

    private void initProtocol(){
        // Re-fetches the view already looked up in initView, so this method can also work on its
        // own.
        mTvProto=findView(R.id.finger_tv_proto);
        String agreeText =getString(R.string.finger_protocol);
        SpannableStringBuilder ssb = new SpannableStringBuilder(agreeText);
        //指纹服务协议
        int start = agreeText.indexOf("《指纹服务协议》"); // 开始位置
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#448CF2"));//设置文字颜色
                ds.setUnderlineText(false);//去掉下划线
            }

            @Override
            public void onClick(View widget) {
                // ProtocolActivity receives a type code and a title; "9" is used here for the
                // fingerprint agreement and "5" for the privacy policy below.
                Bundle bundle=new Bundle();
                bundle.putString("type","9");
                bundle.putString("title","指纹服务协议");
                skip(ProtocolActivity.class,bundle);
            }
        }, start, start + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //隐私政策
        start = agreeText.indexOf("《隐私政策》"); // 开始位置
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#448CF2"));//设置文字颜色
                ds.setUnderlineText(false);//去掉下划线
            }

            @Override
            public void onClick(View widget) {
                Bundle bundle=new Bundle();
                bundle.putString("type","5");
                bundle.putString("title","隐私政策");
                skip(ProtocolActivity.class,bundle);
            }
        }, start, start + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProto.setText(ssb);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not react to
        // taps.
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        // Codes 1 to 4 each open a blocking dialog that ends the activity; codes 3 and 4 also send
        // the user to system settings, because these can be fixed on the device. Any other code
        // falls through silently.
        int errno = FingerUtil.checkSupport(mContext);
        switch (errno) {
            case 0:
                // 此设备是安全的，全部支持
                break;
            case 1:
                //您的系统版本过低，不支持指纹功能
                showTipsDialog("您的系统版本过低，不支持指纹功能",false);
                break;
            case 2:
                //您的手机不支持指纹功能
                showTipsDialog("您的手机不支持指纹功能",false);
                break;
            case 3:
                //您还未设置锁屏密码，请先到系统设置中开启锁屏密码并添加指纹
                showTipsDialog("您还未设置锁屏密码，请先到系统设置中开启锁屏密码并添加指纹",true);
                break;
            case 4:
                //您的设备尚未录入指纹信息，请先到系统设置中添加指纹
                showTipsDialog("您的设备尚未录入指纹信息，请先到系统设置中添加指纹",true);
                break;
        }
    }

    /**
     * The dialog cannot be cancelled by the back key or by tapping outside, so the confirm button
     * is the only way out; it always finishes this activity, and when s is true it first opens the
     * system settings screen.
     */
    public void showTipsDialog(String tips,boolean s){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_cert_volid, null,false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText(tips);
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            if(s){
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
            finish();
        });
    }

    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.finger_tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement checkbox gates both certificate standards.
                if (!mCbProto.isChecked()) {
                    toast("请阅读并同意相关协议");
                    return;
                }
                //不同标准不同处理
                if (UiConfigUtil.isCertNewStandard()) {
                    //新标准，直接开启指纹
                    FingerUtil.show(FingerActivity.this, new FingerprintCallback() {
                        @Override
                        public void onSucceeded() {
                            //请求证书状态的接口
                            mPresenter.fetchUserCertStatus();
                        }

                        @Override
                        public void onFailed() {
                            toast("指纹验证失败");
                        }

                        @Override
                        public void onHwUnavailable() {
                            toast("您的系统版本过低，不支持指纹功能");
                        }

                        @Override
                        public void onNoneEnrolled() {
                            toast("您的设备尚未录入指纹信息，请先到系统设置中添加指纹");
                        }

                        @Override
                        public void onUsepwd() {

                        }

                        @Override
                        public void onCancel() {
                            toast("用户取消");
                        }
                    });
                } else if (!XXPermissions.isGranted(mContext, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    //无权限
                    toast("暂无权限");
                } else {
                    //判断证书是否有效
                    if (!CertStatusUtil.getInstance().isVolid(mContext)) {
                        return;
                    }

                    User data = SPUtil.get("USER", User.class);
                    String username = "";
                    // The raw user id is used as the certificate username only when a device ID
                    // exists, either in preferences under the DID key or from Config.getLDID();
                    // with neither, the id is encrypted first.
                    if (TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID())) {
                        //未获取到设备ID时加密用户名
                        username = EncryptUtil.encryUserName(mContext, data.getId());
                    } else {
                        username = data.getId();
                    }
                    // The support check is repeated here because the state may have changed since
                    // initData; codes 3 and 4 send the user to settings instead of closing the
                    // activity, and unknown codes abort silently.
                    int errno = FingerUtil.checkSupport(mContext);
                    switch (errno) {
                        case 0:
                            //此设备是安全的，全部支持
                            break;
                        case 1:
                            //您的系统版本过低，不支持指纹功能
                            toast("您的系统版本过低，不支持指纹功能");
                            return;
                        case 2:
                            //您的手机不支持指纹功能
                            toast("您的手机不支持指纹功能");
                            return;
                        case 3:
                            //您还未设置锁屏密码，请先到系统设置中开启锁屏密码并添加指纹
                            toast("您还未设置锁屏密码，请先到系统设置中开启锁屏密码并添加指纹");
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                            return;
                        case 4:
                            //您的设备尚未录入指纹信息，请先到系统设置中添加指纹
                            toast("您的设备尚未录入指纹信息，请先到系统设置中添加指纹");
                            Intent intentS = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intentS);
                            return;
                        default:
                            return;
                    }
                    // Effectively final copy so the anonymous callbacks below can capture it;
                    // username itself is assigned twice.
                    String userName = username;
                    SccaKeyBoard.create(mContext)
                            .setOutSideClick(true)
                            .setHidden(true)
                            .setTitle("请输入证书密码")
                            .addListener(new SccaKeyBoard.OnResultListener() {
                                @Override
                                public void result(String value) {

                                    // Order matters: the certificate PIN is verified with SM2
                                    // before the fingerprint prompt appears, so only a PIN that
                                    // has passed this check is later stored.
                                    DunService.getInstance().pinCheckWithUsername(userName,
                                            SCCACertAlgType.SM2(),
                                            value,
                                            new cn.com.torromex.mobile.shield.sdk.interfaces.CallBack() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    //证书密码验证成功后验证指纹
                                                    FingerUtil.show(FingerActivity.this, new FingerprintCallback() {
                                                        @Override
                                                        public void onSucceeded() {
                                                            //密码验证成功开启指纹认证
                                                            SPUtil.put(Config.getFingerPin(),value);
                                                            // Without biometric login, enabling is purely local:
                                                            // the PIN is stored and the success panel shown,
                                                            // with no server call and no nonce request.
                                                            if(!UiConfigUtil.isBiometricLogin()){
                                                                mNormalRoot.setVisibility(View.GONE);
                                                                mSuccRoot.setVisibility(View.VISIBLE);
                                                                mAuthSwitch.setChecked(true);
                                                            }
                                                            if(UiConfigUtil.isBiometricLogin()){
                                                            //签名 登录
                                                            DunService.getInstance().signPkcs7WithUserName(userName,
                                                            SCCACertAlgType.SM2(),
                                                            mContent,
                                                            value,
                                                            new CallBack() {
                                                            @Override
                                                            public void onSuccess(String result) {
                                                                dissLoading();
                                                                //同步到后台

                                                                mPresenter.enableFinger(mContent,result,"1");
                                                                }

                                                                @Override
                                                                public void onError(String errorCode) {
                                                                    dissLoading();
                                                                    SPUtil.remove(Config.getFingerPin());
                                                                    // The code maps error "0x00000050" to a
                                                                    // wrong-password toast; every other code is
                                                                    // translated by ErrorUtil.
                                                                    if ("0x00000050".equals(errorCode)) {
                                                                        toast("证书密码错误");
                                                                    } else {
                                                                        toast(ErrorUtil.getErrorMsg(errorCode));
                                                                    }
                                                                }
                                                            });
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailed() {
                                                            toast("指纹验证失败");
                                                        }

                                                        @Override
                                                        public void onHwUnavailable() {
                                                            toast("您的系统版本过低，不支持指纹功能");
                                                        }

                                                        @Override
                                                        public void onNoneEnrolled() {
                                                            toast("您的设备尚未录入指纹信息，请先到系统设置中添加指纹");
                                                        }

                                                        @Override
                                                        public void onUsepwd() {

                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                            toast("用户取消");
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(String errorCode) {
                                                    dissLoading();
                                                    if ("0x00000050".equals(errorCode)) {
                                                        toast("证书密码错误");
                                                    } else {
                                                        toast(ErrorUtil.getErrorMsg(errorCode));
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
            }
        });
        //开启指纹认证的开关
        mAuthSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed is false for programmatic setChecked calls, such as the setChecked(true)
            // calls on the success paths, so only a real tap by the user reaches the logic below.
            if (!buttonView.isPressed()) {
                return;
            }
            // Only turning the switch off has an effect: it deletes both the saved PIN and the
            // nonce record, so initView will show the setup panel next time; turning it on does
            // nothing here.
            if (!isChecked) {
                SPUtil.remove(Config.getFingerPin());
                SPUtil.remove(Config.getFreeNonce());
                mNormalRoot.setVisibility(View.VISIBLE);
                mSuccRoot.setVisibility(View.GONE);
                if(UiConfigUtil.isBiometricLogin()){
                    //解除绑定关系
                    mPresenter.disableFinger("1");
                }
            }
        });
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_finger;
    }

    @Override
    public void getProtocolResult(String body) {
        // Stored for later signing; a submit made before this arrives would use a null protocol
        // text.
        mContent=body;
    }

    @Override
    public void getNonceResult(StringResponse response) {
        // The nonce record ties the nonce to the current user's phone and hospital name, read from
        // the USER and HOSPITAL preferences; initView checks only the nonce and the phone.
        if(response.isSuccess()){
            BiometricNonce body=new BiometricNonce();
            body.setNonce(response.getBody());
            body.setPhone(SPUtil.get("USER", User.class).getCellphone());
            body.setHospital(SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class).getName());
            SPUtil.put(Config.getFreeNonce(),body);
        }
    }

    @Override
    public void fetchUserCertStatusResult(UserCertStatusResponse response) {
        // Only a user who has a certificate that is also new goes on to H5 signing, using signing
        // type 6; missing and old certificates both get the certificate-apply dialog.
        if(response.isSuccess()){
            //判断是否有证书
            if(response.getBody().isHasCert()){
                //有证书 判断是否是新证书
                if(response.getBody().isNewCert()){
                    //新证书跳转H5签署
                    mPresenter.getCertSignUrl(mContent,6);
                }else {
                    showNoCertDialog();

                }
            }else{
                showNoCertDialog();
            }
        }else {
            toast(response.getResult_msg());
        }
    }

    private void showNoCertDialog(){
        // Made non-cancelable so the user must act through the dialog's own buttons.
        CertApplyDialog dialog = CertApplyDialog.newInstance();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(),"CertApplyDialog");
    }

    @Override
    public void getCertSignUrlResult(CertUrlResponse response) {
        if(response.isSuccess()){
            // Set before launching the external signing page so that returning here triggers the
            // status query in onResume.
            isH5Sign=true;
            MobileShieldUIKit.getInstance().start(response.getBody().getSignUrl());
        }else{
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getCertSignResult(SignStatusResponse response) {
        if(response.isSuccess()){
            // Signing counts as done only when every item succeeded, for example 1 of 1; 0 of 1
            // shows the retry toast.
            if(response.getBody().getSuccessCount()==response.getBody().getTotalCount()){
                //签名成功
                mNormalRoot.setVisibility(View.GONE);
                mSuccRoot.setVisibility(View.VISIBLE);
                mAuthSwitch.setChecked(true);
                //获取nonce值
                mPresenter.getNonce();
            }else{
                toast("签署失败,请稍后重试");
            }
        }else {
            toast(response.getResult_msg());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume once the H5 page has been opened; it uses the same signing type 6
        // as getCertSignUrl.
        if(isH5Sign){
            mPresenter.getCertSign(6);
        }
    }

    @Override
    public void enableFingerResult(BooleanResponse response) {
        // On success the UI switches to the enabled state and a nonce is requested, as on the H5
        // path; on failure the PIN saved after the fingerprint check is deleted so that no partial
        // state remains.
        if(response.isSuccess()){
            mNormalRoot.setVisibility(View.GONE);
            mSuccRoot.setVisibility(View.VISIBLE);
            mAuthSwitch.setChecked(true);
            //获取nonce值
            mPresenter.getNonce();
        }else {
            SPUtil.remove(Config.getFingerPin());
            toast(response.getResult_msg());
        }
    }

    @Override
    public void disableFingerResult(BooleanResponse response) {
        //不处理结果回调
    }
}
