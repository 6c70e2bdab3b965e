/*
 * Runs the login screen for a user who signed in before: it shows the stored phone and hospital,
 * and it offers fingerprint, phone-number and WeChat login. initData reads a BiometricNonce from
 * SPUtil under Config.getFreeNonce() and points RetrofitUtils at the saved hospital's nurse
 * server. A fingerprint match sends the stored phone and nonce to
 * FingerLoginPresenter.doFreeLogin, and the presenter answers through doFingerLoginResult. The
 * stored nonce and finger pin stay in SPUtil until the server returns code 6103 or 6104.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.ScriptUtil;

import com.hailong.biometricprompt.fingerprint.FingerprintCallback;
import com.torromex.nurse.R;
import com.torromex.nurse.entity.BiometricNonce;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.http.response.LoginResponse;
import com.torromex.nurse.mvp.contract.IFingerLoginContract;
import com.torromex.nurse.mvp.presenter.FingerLoginPresenter;
import com.torromex.nurse.util.FingerUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yc.statusbar.bar.StateAppBar;

/**
 * mTvName and mTvHospital are bound in initView and filled in initData, so initView has to run
 * first.
 */
public class FingerLoginActivity extends MVPActivity<FingerLoginPresenter> implements IFingerLoginContract.IFingerLoginView {

    private TextView mTvName;
    private TextView mTvHospital;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Creates the presenter that the fingerprint success callback uses to send the free-login
        // request.
        mPresenter = new FingerLoginPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_finger_login;
    }

    @Override
    protected void initView() {
        //设置状态栏颜色
        StateAppBar.translucentStatusBar(this, true);
        StateAppBar.setStatusBarLightMode(this, ContextCompat.getColor(this, android.R.color.transparent));
        this.mTvName = findView(R.id.finger_login_tv_name);
        this.mTvHospital = findView(R.id.finger_login_tv_hospital);
    }

    @Override
    protected void initData() {
        // A BiometricNonce has to be stored under this key already, because its phone and hospital
        // are read without a null check.
        BiometricNonce biometricNonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);

        // The stored phone goes through ScriptUtil.phoneNumberD before it is shown, not as raw
        // text.
        mTvName.setText(ScriptUtil.phoneNumberD(biometricNonce.getPhone()));
        this.mTvHospital.setText(biometricNonce.getHospital());//用户上一次登录的医院名称

        try {
            // Uses the hospital saved under "HOSPITAL", if there is one, so that requests from
            // this screen go to that hospital's nurse server.
            HospitalResponse.Hospital hospital = SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class);
            if (hospital != null) {
                String nurseServerRes = hospital.getNurseServer();
                // Adds a trailing slash, so "host/api" becomes "host/api/", because Retrofit base
                // URLs must end with "/"; a value already ending in "/" is left as it is.
                if (!nurseServerRes.endsWith("/")) {
                    nurseServerRes = nurseServerRes + "/";
                }
                RetrofitUtils.changeDomain(nurseServerRes);
            }
        } catch (Exception e) {
            // Any exception while reading or applying the address, including a null nurse server,
            // ends here as a single toast, and the domain keeps its previous value.
            toast("地址不正确,请重新设置服务器地址");
        }

        // Support code 0 shows nothing; codes 1 to 4 each tell the user why fingerprint login will
        // not work, and the buttons stay enabled.
        switch (FingerUtil.checkSupport(mContext)) {
            case 0:
                break;
            case 1:
                toast("您的系统版本过低，不支持指纹功能");
                break;
            case 2:
                toast("您的手机不支持指纹功能");
                break;
            case 3:
                toast("您还未设置锁屏密码，请先到系统设置中开启锁屏密码并添加指纹");
                break;
            case 4:
                toast("您的设备尚未录入指纹信息，请先到系统设置中添加指纹");
                break;
        }
    }

    @Override
    protected void setListener() {
        // 手机号登录
        findView(R.id.login_img_phone).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                skip(LoginActivity.class);
            }
        });
        // 微信登录
        findView(R.id.login_img_wx).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                openWxLogin();
            }
        });
    }

    public void onFingerLoginClick(View view) {
        // Support is checked again on every click, because the lock screen or enrolled fingers may
        // have changed since initData ran.
        int isSupportFinger = FingerUtil.checkSupport(mContext);

        switch (isSupportFinger) {
            case 0:
                // Only code 0 opens the system prompt; each callback below answers one outcome of
                // that prompt.
                FingerUtil.show(mContext, new FingerprintCallback() {

                    @Override
                    public void onSucceeded() {
                        // Reads the nonce again at match time rather than reusing the one from
                        // initData, then hands phone and nonce to the presenter for the server
                        // login.
                        BiometricNonce biometricNonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
                        mPresenter.doFreeLogin(biometricNonce.getPhone(), biometricNonce.getNonce());
                    }

                    @Override
                    public void onFailed() {
                        toast("指纹验证失败");
                    }

                    @Override
                    public void onCancel() {
                        toast("用户取消");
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
                });
                break;
            case 1:
                toast("您的系统版本过低，不支持指纹功能");
                break;
            case 2:
                toast("您的手机不支持指纹功能");
                break;
            case 3:
                toast("您还未设置锁屏密码，请先到系统设置中开启锁屏密码并添加指纹");
                break;
            case 4:
                toast("您的设备尚未录入指纹信息，请先到系统设置中添加指纹");
                break;
        }
    }

    @Override
    public int onPressBack() {
        return 1;
    }

    @Override
    public void doFingerLoginResult(LoginResponse loginResponse) {
        // On success the user body and its token go to SPUtil under "USER" and "TOKEN" before
        // MainActivity opens.
        if (loginResponse.isSuccess()) {
            SPUtil.put("USER", loginResponse.getBody());
            SPUtil.put("TOKEN", loginResponse.getBody().getToken());
            skip(MainActivity.class);
            // Finishing here removes this screen from the back stack, so pressing back from
            // MainActivity does not return to it.
            finish();
        } else {
            // Codes 6103 and 6104 are handled the same way: both stored credentials are removed,
            // so fingerprint login can't be tried again until they are saved anew, and the user
            // goes to LoginActivity.
            if ((6103 == loginResponse.getResult_code())) {
                toast(loginResponse.getResult_msg());
                SPUtil.remove(Config.getFreeNonce());
                SPUtil.remove(Config.getFingerPin());
                skip(LoginActivity.class);
                finish();
            } else if ((6104 == loginResponse.getResult_code())) {
                toast(loginResponse.getResult_msg());
                SPUtil.remove(Config.getFreeNonce());
                SPUtil.remove(Config.getFingerPin());
                skip(LoginActivity.class);
                finish();
            } else {
                // Any other failure only shows the server message; the stored nonce and pin are
                // kept, so the user can try again.
                toast(loginResponse.getResult_msg());
            }
        }
    }


    public void openWxLogin() {
        // The hospital switch in UiConfigUtil is checked first, so an installed WeChat app is not
        // enough by itself.
        if (!UiConfigUtil.isWxLogin()) {
            toast("当前医院未开通该服务");
            return;
        }
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
        // Sending a request without the WeChat client installed would fail, so the method stops
        // with a toast.
        if (!mWxApi.isWXAppInstalled()) {
            toast("请安装微信客户端");
            return;
        }
        // 启动微信
        final SendAuth.Req req = new SendAuth.Req();
        // Asks for user-info scope; the state string is returned in WeChat's reply, which lets the
        // reply be matched to this request.
        req.scope = "snsapi_userinfo";
        req.state = "nurse_android";
        // sendReq only hands the request to WeChat; nothing in this activity waits for the reply
        // or handles it.
        mWxApi.sendReq(req);
    }
}
