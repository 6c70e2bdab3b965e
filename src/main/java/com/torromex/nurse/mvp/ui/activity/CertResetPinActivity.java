/*
 * Resets a certificate PIN in two panels: the first sends an SMS code, optionally after a slide
 * captcha, and has the presenter validate it; on success the second panel asks for a new six-digit
 * PIN. After a confirmation dialog, either the agreement screen is opened and its result in
 * onActivityResult triggers changeCert, or changeCert is called directly. On success, the stored
 * PIN entries are updated, and with agreement V2 the agreement record is also updated before the
 * screen finishes. mPinValue and mResponse carry state across these separate callbacks.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.verification.config.VConfig;
import cn.com.torromex.verification.widget.BlockPuzzleDialog;

import com.torromex.nurse.R;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.CertAgreeResponse;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.mvp.contract.ICertResetPinContract;
import com.torromex.nurse.mvp.presenter.CertResetPinPresenter;
import cn.com.torromex.util.DownTimer;
import cn.com.torromex.util.ScriptUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.yc.statusbar.bar.StateAppBar;

public class CertResetPinActivity extends MVPActivity<CertResetPinPresenter> implements ICertResetPinContract.ICertResetPinView {
    private View mOldRoot;
    private TextView mTvPhone;
    private EditText mEtCode;
    private TextView mTvCode;
    private TextView mTvSubmit;
    private View mNewRoot;
    private EditText mNewEtPin;
    private EditText mNewEtRePin;
    private TextView mNewTvSubmit;
    private CountDownTimer mDownTimer;

    private String mCertId;
    private User mUser;
    private String mPinValue;
    private CertAgreeResponse mResponse;

    /**
     * The certId extra set here is read back in beforeSetView.
     */
    public static void start(Context context, String certId) {
        Intent intent = new Intent(context, CertResetPinActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("certId", certId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // If the extras or stored user cannot be read, the exception is only printed; mCertId or
        // mUser then stay null and are used as such later.
        try {
            mCertId = getIntent().getExtras().getString("certId");
            mUser = SPUtil.get("USER", User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPresenter = new CertResetPinPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_cert_reset_pin;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("重置证书密码");
        mOldRoot = findView(R.id.reset_old_root);
        mTvPhone = findView(R.id.reset_tv_phone);
        mEtCode = findView(R.id.reset_et_code);
        mTvCode = findView(R.id.reset_tv_code);
        mTvSubmit = findView(R.id.reset_tv_submit);
        mNewRoot = findView(R.id.reset_new_root);
        mNewEtPin = findView(R.id.reset_et_new_pin);
        mNewEtRePin = findView(R.id.reset_et_re_pin);
        mNewTvSubmit = findView(R.id.reset_tv_new_submit);
        // The screen always opens on the code-verification panel; doValidateCodeResult switches to
        // the new-PIN panel.
        mOldRoot.setVisibility(View.VISIBLE);
        mNewRoot.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        User user = SPUtil.get("USER", User.class);
        // The hint embeds the cellphone from the stored USER record after passing it through
        // ScriptUtil.phoneNumberD.
        mTvPhone.setText(String.format("请输入%s收到的短信验证码", ScriptUtil.phoneNumberD(user.getCellphone())));

    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvCode.setOnClickListener(v -> {
            if (UiConfigUtil.isSlideCaptcha()) {
                // The captcha endpoints are resolved against getDomain(). The builder maps the
                // server response: success means result_code equals "0", the payload is under body
                // and the message under result_msg.
                VConfig config = VConfig.builder()
                        .domain(getDomain())
                        .async("api/nurse/user/getCaptcha")
                        .check("api/nurse/user/checkCaptcha")
                        .resultOk("0")
                        .resultBodyField("body")
                        .resultMsgField("result_msg")
                        .resultOkField("result_code")
                        .build();
                BlockPuzzleDialog dialog = new BlockPuzzleDialog(mContext, config);
                dialog.setOnResultsListener(captchaVerification -> {
                    dialog.dismiss();
                    // The verification token from the puzzle is forwarded to the SMS request;
                    // without the captcha an empty token is sent instead.
                    mPresenter.doSendCode(captchaVerification);
                });
                dialog.show();
            } else {
                mPresenter.doSendCode("");
            }
        });
        mTvSubmit.setOnClickListener(v -> {
            String code = mEtCode.getText().toString();
            // Only emptiness is checked locally; whether the code is correct is left to the
            // server.
            if (TextUtils.isEmpty(code)) {
                toast("验证码为空");
                return;
            }
            mPresenter.doValidateCode(code);
        });

        mNewTvSubmit.setOnClickListener(v -> {
            String pin = mNewEtPin.getText().toString();
            String repin = mNewEtRePin.getText().toString();
            // Checks run in order: empty, exact length 6 (so "12345" or "1234567" is rejected),
            // both entries equal, and SMS code still filled in.
            if (TextUtils.isEmpty(pin)) {
                toast("新密码为空");
                return;
            }
            if (pin.length() != 6) {
                toast("密码位数不正确");
                return;
            }
            if (!pin.equals(repin)) {
                toast("密码不一致");
                return;
            }
            if (TextUtils.isEmpty(mEtCode.getText().toString())) {
                toast("验证码为空");
                return;
            }
            // Kept in a field because changeCert may only run later, from onActivityResult, and
            // doChangeCertResult stores the same value.
            mPinValue = pin;
            showCertPRDialog();
        });
    }

    /**
     * Normalises the hospital server URL to end with "/": a stored "host/api" becomes "host/api/".
     * An empty server value also opens LoginActivity and returns ""; with no stored hospital at
     * all, it returns "" without navigating.
     */
    public String getDomain() {
        HospitalResponse.Hospital hospital = SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class);
        if (hospital != null) {
            String url = hospital.getNurseServer();
            if (TextUtils.isEmpty(url)) {
                skip(LoginActivity.class);
                LogUtils.info("获取医院地址为空");
                return "";
            }
            return url.endsWith("/") ? url : url + "/";
        } else {
            return "";
        }
    }

    /**
     * This dialog can be closed with back, because only outside touches are disabled. On confirm,
     * V2 opens the agreement screen with mode 1, whose outcome is handled in onActivityResult;
     * otherwise changeCert runs at once with the saved PIN.
     */
    public void showCertPRDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();
        TextView tvContent = view.findViewById(R.id.dialog_tv_content);
        tvContent.setText("您忘记密码后，手机里的证书信息无法重置，只能补发新证书(原证书作废)，补发成功后将设置新的证书密码，新证书有效期不变。");
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            if (UiConfigUtil.isCertAgreementV2()) {
                CertAgreeActivity.start(mContext, "证书更新", 1);
            } else {
                mPresenter.changeCert(mCertId, mPinValue);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown from updating mTvCode after the activity is gone.
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }

    }

    @Override
    public void doSendCodeResult(BaseResponse response) {
        if (response.isSuccess()) {
            //倒计时
            mDownTimer = new DownTimer(mTvCode, 60 * 1000, 1000);
            mDownTimer.start();
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doValidateCodeResult(BaseResponse response) {
        // The verified code stays in mEtCode, which the new-PIN submit checks again.
        if (response.isSuccess()) {
            mOldRoot.setVisibility(View.GONE);
            mNewRoot.setVisibility(View.VISIBLE);
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doChangeCertResult(BaseResponse response) {
        // The server message is shown for both success and failure.
        toast(response.getResult_msg());
        if (response.isSuccess()) {
            // Only PIN entries that already hold a value are overwritten, so an unlock method that
            // was never set up stays empty.
            if (!TextUtils.isEmpty(SPUtil.get(Config.getCertPin(), String.class))) {
                SPUtil.put(Config.getCertPin(), mPinValue);
            }
            if (!TextUtils.isEmpty(SPUtil.get(Config.getFacePin(), String.class))) {
                SPUtil.put(Config.getFacePin(), mPinValue);
            }
            if (!TextUtils.isEmpty(SPUtil.get(Config.getFingerPin(), String.class))) {
                SPUtil.put(Config.getFingerPin(), mPinValue);
            }
            SPUtil.put(Config.getDID(), DeviceUtil.getDeviceID());
            Config.move2Local();
            if (UiConfigUtil.isCertAgreementV2()) {
                // This path needs mResponse, which onActivityResult sets before calling changeCert
                // under V2; the agreement id, user id and cloud certificate record id are sent.
                mPresenter.doUpdateAgree(mResponse.getBody().getId(), mUser.getId(), mResponse.getBody().getCloudCertRecordId());
            } else {
                finish();
            }
        }
    }

    @Override
    public void doUpdateAgreeResult(BaseResponse response) {
        // The screen closes whatever the agreement update returned.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1086 is the cancel code handled here and only shows a toast. RESULT_OK carries a
        // CertAgreeResponse under "response", which is kept for doChangeCertResult before
        // changeCert is called. Any other result code is ignored.
        if (resultCode == -1086) {
            toast("用户取消");
        } else if (resultCode == RESULT_OK) {
            mResponse = (CertAgreeResponse) data.getExtras().getSerializable("response");
            mPresenter.changeCert(mCertId, mPinValue);
        }
    }
}
