/*
 * Lets the user turn face authentication on or off and shows whether it is on. Setup takes one of
 * two routes, chosen by UiConfigUtil.isCertNewStandard(). On the new-standard route, a face check
 * leads to a cert-status query and then to a signing URL opened in MobileShieldUIKit, whose result
 * is polled from onResume. On the other route, the certificate PIN is checked with DunService and
 * then the face, after which the PIN is stored and may be used to sign the protocol text for
 * enableFace. Each server-backed success asks for a nonce, and that saved nonce is what initView
 * reads as "on".
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.entity.BiometricNonce;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.face.FaceCallBack;
import com.torromex.nurse.face.FaceHelper;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IFaceContract;
import com.torromex.nurse.mvp.presenter.FacePresenter;
import com.torromex.nurse.mvp.ui.dialog.CertApplyDialog;
import com.torromex.nurse.util.CertStatusUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.torromex.nurse.view.SccaKeyBoard;
import com.yc.statusbar.bar.StateAppBar;

/**
 * 面容认证
 */
public class FaceActivity extends MVPActivity<FacePresenter> implements IFaceContract.IFaceView {

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_face;
    }

    private View mNormalRoot;
    private TextView mTvTips;
    private View mSuccRoot;
    private Switch mAuthSwitch;
    private CheckBox mCbProto;
    private TextView mTvProto;
    /**
     * Set to true once a signing URL has been launched and never reset, so every later onResume
     * re-queries the signing status.
     */
    private boolean isH5Sign = false;
    /**
     * Protocol text delivered by getProtocolResult. It is both the data signed as PKCS7 and the
     * content passed to getCertSignUrl, and it stays null until that callback arrives.
     */
    private String mContent;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new FacePresenter(this);
        // The protocol is requested this early so that mContent is normally filled in before the
        // user can press submit.
        mPresenter.getNurseProtocol();
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("面容认证");
        mNormalRoot = findView(R.id.face_normal_root);
        mTvTips = findView(R.id.face_tv_tips);
        mTvTips.setText(UiConfigUtil.isCertNewStandard() ? "可使用面容ID进行登录操作，由您对操作结果全权负责。" : "可使用面容ID进行登录、签署操作，由您对操作结果全权负责。");
        mCbProto = findView(R.id.face_check_proto);
        mTvProto = findView(R.id.face_tv_proto);
        mSuccRoot = findView(R.id.face_succ_root);
        mAuthSwitch = findView(R.id.face_auth_switch);
        // The success view appears only when the device supports face and the stored nonce has
        // both a nonce and a phone. A missing record, an empty field, no support, or any exception
        // from FaceHelper or SPUtil all fall back to the normal view.
        try {
            if (FaceHelper.getInstance().isSupport()) {
                BiometricNonce nonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
                if (nonce != null && !TextUtils.isEmpty(nonce.getNonce()) && !TextUtils.isEmpty(nonce.getPhone())) {
                    mNormalRoot.setVisibility(View.GONE);
                    mSuccRoot.setVisibility(View.VISIBLE);
                } else {
                    mNormalRoot.setVisibility(View.VISIBLE);
                    mSuccRoot.setVisibility(View.GONE);
                }
            } else {
                mNormalRoot.setVisibility(View.VISIBLE);
                mSuccRoot.setVisibility(View.GONE);
            }
        } catch (Exception ignore) {
            mNormalRoot.setVisibility(View.VISIBLE);
            mSuccRoot.setVisibility(View.GONE);
        }
        initProtocol();
    }

    /**
     * Makes two substrings of the face_protocol resource clickable, so that resource text must
     * contain both bracketed titles exactly. Each span runs from indexOf to indexOf plus the
     * marker length; for example, the six-character privacy marker found at index 10 covers 10 to
     * 16.
     */
    private void initProtocol() {
        mTvProto = findView(R.id.face_tv_proto);
        String strText = getString(R.string.face_protocol);
        SpannableStringBuilder ssb = new SpannableStringBuilder(strText);
        String clickStr1 = "《面容ID服务协议》";
        int index1 = strText.indexOf(clickStr1);
        ClickableSpan clickSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bd = new Bundle();
                bd.putString("type", "8");
                bd.putString("title", "面容ID服务协议");
                // Opens ProtocolActivity, passing the document type code and page title in the
                // bundle.
                skip(ProtocolActivity.class, bd);
            }

            //重新定义文字的Style
            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding updateDrawState gives the link its blue color and removes the default
                // underline.
                ds.setColor(Color.parseColor("#448CF2"));
                ds.setUnderlineText(false);
            }
        };
        ssb.setSpan(clickSpan1, index1, index1 + clickStr1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String clickStr2 = "《隐私政策》";
        int index2 = strText.indexOf(clickStr2);
        ClickableSpan clickSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle bd = new Bundle();
                bd.putString("type", "5");
                bd.putString("title", "隐私政策");
                skip(ProtocolActivity.class, bd);
            }

            //重新定义文字的Style
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#448CF2"));
                ds.setUnderlineText(false);
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from becoming part of the
        // link.
        ssb.setSpan(clickSpan2, index2, index2 + clickStr2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProto.setText(ssb);
        //要让点击事件有效必须设置以下的MovementMethod
        mTvProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        // The two checks run independently, so a device failing both gets two stacked dialogs.
        // Only the not-enrolled dialog sends the user to system settings.
        if (!FaceHelper.getInstance().isSupport()) {
            showTipsDialog("您的手机不支持人脸功能", false);
        }
        if (!FaceHelper.getInstance().isEnrolled()) {
            showTipsDialog("您的设备尚未录入人脸信息，请先到系统设置中添加人脸", true);
        }
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch. Its confirm button is the
     * only exit: it dismisses the dialog, optionally opens system settings, and always finishes
     * this activity.
     */
    public void showTipsDialog(String content, boolean jump) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_cert_volid, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The window exists only after create(), so the background is set between create() and
        // show().
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView title = view.findViewById(R.id.dialog_tv_content);
        title.setText(content);
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view1 -> {
            dialog.dismiss();
            if (jump) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
            finish();
        });
    }


    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.face_tv_submit).setOnClickListener(view -> {
            // The consent checkbox gates both setup routes.
            if (!mCbProto.isChecked()) {
                toast("请阅读并同意相关协议");
                return;
            }
            // New-standard route: the face check comes first and no PIN is involved. Its success
            // only queries cert status, and enabling finishes later in getCertSignResult.
            if (UiConfigUtil.isCertNewStandard()) {
                FaceHelper.getInstance().authenticate(mContext, new FaceCallBack() {
                    @Override
                    public void onFailure(String failureTip) {
                        if (!TextUtils.isEmpty(failureTip)) {
                            toast("人脸失败:" + failureTip);
                        }
                    }

                    @Override
                    public void onError(String errorTip) {
                        if (!TextUtils.isEmpty(errorTip)) {
                            toast("人脸异常:" + errorTip);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        mPresenter.fetchUserCertStatus();
                    }
                });
                return;
            }
            // This route only checks that MANAGE_EXTERNAL_STORAGE is already granted; it never
            // requests the permission.
            boolean granted = XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE);
            if (!granted) {
                toast("暂无权限");
                return;
            }
            // Setup stops without any toast here when CertStatusUtil reports the certificate as
            // not valid.
            boolean vol = CertStatusUtil.getInstance().isVolid(mContext);
            if (!vol) {
                return;
            }
            //开启密码校验
            SccaKeyBoard.create(mContext).setOutSideClick(true).setHidden(true)
                    .setTitle("请输入证书密码").addListener(new SccaKeyBoard.OnResultListener() {
                //密码键盘输入完毕
                @Override
                public void result(String pwd) {
                    User mUser = SPUtil.get("USER", User.class);
                    // The encrypted user name is used only when both the stored DID and
                    // Config.getLDID() are empty. If either one is non-empty, the raw user id is
                    // used instead. The same rule picks the signing user at the signPkcs7 call.
                    String username = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) &&
                            TextUtils.isEmpty(Config.getLDID()) ? EncryptUtil.encryUserName(mContext, mUser.getId()) : mUser.getId();
                    // The PIN is verified against the SM2 certificate before any face prompt, so
                    // only a PIN that passed this check is ever stored.
                    DunService.getInstance().pinCheckWithUsername(username, SCCACertAlgType.SM2(), pwd, new CallBack() {
                        @Override
                        public void onSuccess(String result) {
                            //密码校验通过后进行面容验证
                            if (FaceHelper.getInstance().isSupport()) {
                                // If face is unsupported at this point, a correct PIN leads to
                                // nothing: no prompt, no toast.
                                FaceHelper.getInstance().authenticate(mContext, new FaceCallBack() {
                                    @Override
                                    public void onFailure(String failureTip) {
                                        if (!TextUtils.isEmpty(failureTip)) {
                                            toast("人脸失败:" + failureTip);
                                        }
                                    }

                                    @Override
                                    public void onError(String errorTip) {
                                        if (!TextUtils.isEmpty(errorTip)) {
                                            toast("人脸异常:" + errorTip);
                                        }
                                    }

                                    @Override
                                    public void onSuccess() {
                                        // The PIN is saved under the FacePin key only after both
                                        // the PIN check and the face check succeed.
                                        SPUtil.put(Config.getFacePin(), pwd);
                                        // With biometric login off, enabling is purely local: the
                                        // view switches and the switch is checked, with no server
                                        // call and no nonce. With it on, the protocol text is
                                        // signed and sent to enableFace, and enableFaceResult
                                        // updates the view instead.
                                        if (!UiConfigUtil.isBiometricLogin()) {
                                            mNormalRoot.setVisibility(View.GONE);
                                            mSuccRoot.setVisibility(View.VISIBLE);
                                            mAuthSwitch.setChecked(true);
                                        }
                                        if (UiConfigUtil.isBiometricLogin()) {
                                            String user = TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) &&
                                                    TextUtils.isEmpty(Config.getLDID()) ? EncryptUtil.encryUserName(mContext, mUser.getId()) : mUser.getId();
                                            DunService.getInstance().signPkcs7WithUserName(user, SCCACertAlgType.SM2(), mContent, pwd, new CallBack() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    dissLoading();
                                                    mPresenter.enableFace(mContent, result, "2");
                                                }

                                                @Override
                                                public void onError(String errCode) {
                                                    dissLoading();
                                                    // A signing failure removes the PIN saved just
                                                    // above, so no PIN stays stored while the server
                                                    // never enabled face.
                                                    SPUtil.remove(Config.getFacePin());
                                                    // One error code gets a fixed password message;
                                                    // every other code is turned into text by ErrorUtil.
                                                    if ("0x00000050".equals(errCode)) {
                                                        toast("证书密码错误");
                                                    } else {
                                                        toast(ErrorUtil.getErrorMsg(errCode));
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(String errCode) {
                            dissLoading();
                            if ("0x00000050".equals(errCode)) {
                                toast("证书密码错误");
                            } else {
                                toast(ErrorUtil.getErrorMsg(errCode));
                            }
                        }
                    });
                }

                @Override
                public void finish() {
                    // This overrides the keyboard listener's finish, not the activity's, so
                    // closing the keyboard without a result only shows a toast.
                    toast("用户取消");
                }
            }).build().show();
        });
        mAuthSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed filters out programmatic setChecked calls, such as the setChecked(true) in
            // enableFaceResult, so only user touches reach the logic below.
            if (!buttonView.isPressed()) return;
            if (isChecked) {
                // Switching on does nothing, because enabling happens only through the submit
                // button.
                return;
            }
            // Clearing both the PIN and the nonce makes initView show the normal view next time
            // and leaves FaceLoginActivity with no saved credentials. The server is told only when
            // biometric login is on.
            SPUtil.remove(Config.getFacePin());
            SPUtil.remove(Config.getFreeNonce());
            mNormalRoot.setVisibility(View.VISIBLE);
            mSuccRoot.setVisibility(View.GONE);
            if (UiConfigUtil.isBiometricLogin()) {
                mPresenter.disableFace("2");
            }
        });
    }


    @Override
    public void getProtocolResult(String content) {
        // Stores the text for later signing; nothing is displayed here.
        this.mContent = content;
    }

    @Override
    public void getNonceResult(StringResponse response) {
        // Builds the record that initView and FaceLoginActivity read: the server nonce, the phone
        // from the stored USER, and the hospital name from the stored HOSPITAL.
        if (response.isSuccess()) {
            BiometricNonce nonce = new BiometricNonce();
            nonce.setNonce(response.getBody());
            nonce.setPhone(SPUtil.get("USER", User.class).getCellphone());
            nonce.setHospital(SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class).getName());
            SPUtil.put(Config.getFreeNonce(), nonce);
        }
    }

    @Override
    public void enableFaceResult(BooleanResponse response) {
        // On success this shows the same state as getCertSignResult, then fetches the nonce. On
        // failure it drops the stored PIN so that local state matches the server.
        if (response.isSuccess()) {
            mNormalRoot.setVisibility(View.GONE);
            mSuccRoot.setVisibility(View.VISIBLE);
            mAuthSwitch.setChecked(true);
            mPresenter.getNonce();
        } else {
            SPUtil.remove(Config.getFacePin());
            toast(response.getResult_msg());
        }
    }

    @Override
    public void disableFaceResult(BooleanResponse response) {
    }

    @Override
    public void fetchUserCertStatusResult(UserCertStatusResponse response) {
        // Only a certificate that exists and is new leads to a signing URL. Having no certificate,
        // or an old one, both open the apply dialog.
        if (response.isSuccess()) {
            if (response.getBody().isHasCert()) {
                if (response.getBody().isNewCert()) {
                    mPresenter.getCertSignUrl(mContent, 7);
                } else {
                    showNoCertDialog();
                }
            } else {
                showNoCertDialog();
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    private void showNoCertDialog() {
        CertApplyDialog dialog = CertApplyDialog.newInstance();
        // The apply dialog cannot be dismissed by back or by an outside touch.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "CertApplyDialog");
    }

    @Override
    public void getCertSignUrlResult(CertUrlResponse response) {
        if (response.isSuccess()) {
            // The flag is set before launching, so returning to this activity triggers the status
            // poll in onResume.
            isH5Sign = true;
            MobileShieldUIKit.getInstance().start(response.getBody().getSignUrl());
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getCertSignResult(SignStatusResponse response) {
        if (response.isSuccess()) {
            // Success requires every item to be signed: for example, 2 of 2 enables face, while 1
            // of 2 shows the retry toast.
            if (response.getBody().getSuccessCount() == response.getBody().getTotalCount()) {
                mNormalRoot.setVisibility(View.GONE);
                mSuccRoot.setVisibility(View.VISIBLE);
                mAuthSwitch.setChecked(true);
                mPresenter.getNonce();
            } else {
                toast("签署失败,请稍后重试");
            }
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume after a signing launch re-polls the signing status, including resumes from
        // unrelated screens.
        if (isH5Sign) {
            mPresenter.getCertSign(7);
        }
    }
}
