/*
 * Logs a returning user in by face, using the phone and nonce saved when face authentication was
 * enabled. initData reads that record to show the masked phone and the hospital, and points
 * RetrofitUtils at the stored hospital's nurse server. onFaceLoginClick runs the face check and
 * then sends the phone and nonce to the presenter. doFaceLoginResult then either stores the user
 * and token, or for two result codes clears the saved nonce and PIN and falls back to
 * LoginActivity. Phone and WeChat buttons offer the other login routes.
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

import com.torromex.nurse.R;
import com.torromex.nurse.entity.BiometricNonce;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.face.FaceCallBack;
import com.torromex.nurse.face.FaceHelper;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.http.response.LoginResponse;
import com.torromex.nurse.mvp.contract.IFaceLoginContract;
import com.torromex.nurse.mvp.presenter.FaceLoginPresenter;
import com.torromex.nurse.util.UiConfigUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yc.statusbar.bar.StateAppBar;

/**
 * 面容登录页面
 */
public class FaceLoginActivity extends MVPActivity<FaceLoginPresenter> implements IFaceLoginContract.IFaceLoginView {

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_face_login;
    }

    private TextView mTvName;
    private TextView mTvHospital;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new FaceLoginPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.translucentStatusBar(this, true);
        StateAppBar.setStatusBarLightMode(this, ContextCompat.getColor(this, android.R.color.transparent));
        mTvName = findView(R.id.face_login_tv_name);
        mTvHospital = findView(R.id.face_login_tv_hospital);
    }

    @Override
    protected void initData() {
        // Expects the record saved by FaceActivity.getNonceResult to be present; it is read here
        // without a null check.
        BiometricNonce nonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
        mTvName.setText(ScriptUtil.phoneNumberD(nonce.getPhone()));
        mTvHospital.setText(nonce.getHospital());
        try {
            //根据医院获取服务器地址
            HospitalResponse.Hospital hospital = SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class);
            if (hospital != null) {
                String host = hospital.getNurseServer();
                if (!host.endsWith("/")) host = host + "/";
                RetrofitUtils.changeDomain(host);
            }
        } catch (Exception e) {
            toast("地址不正确,请重新设置服务器地址");
        }
    }

    @Override
    protected void setListener() {
        // SccaOnClickListener routes clicks through throttle(), which these buttons override
        // instead of onClick.
        findView(R.id.login_img_phone).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                skip(LoginActivity.class);
            }
        });
        findView(R.id.login_img_wx).setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View v) {
                openWxLogin();
            }
        });
    }

    public void onFaceLoginClick(View view) {
        FaceHelper.getInstance().authenticate(mContext, new FaceCallBack() {
            @Override
            public void onFailure(String failureTip) {
                toast("人脸失败:" + failureTip);
            }

            @Override
            public void onError(String errorTip) {
                toast("人脸异常:" + errorTip);
            }

            @Override
            public void onSuccess() {
                // The nonce is re-read at success time, so the value current in storage at that
                // moment is the one sent.
                BiometricNonce nonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
                mPresenter.doFreeLogin(nonce.getPhone(), nonce.getNonce());
            }
        });
    }

    @Override
    public int onPressBack() {
        return 1;
    }

    @Override
    public void doFaceLoginResult(LoginResponse response) {
        if (response.isSuccess()) {
            // USER and TOKEN are stored before MainActivity opens, and finish() keeps this page
            // out of the back stack.
            SPUtil.put("USER", response.getBody());
            SPUtil.put("TOKEN", response.getBody().getToken());
            skip(MainActivity.class);
            finish();
        } else if (6103 == response.getResult_code()) {
            toast(response.getResult_msg());
            SPUtil.remove(Config.getFreeNonce());
            SPUtil.remove(Config.getFacePin());
            skip(LoginActivity.class);
            finish();
        } else if (6104 == response.getResult_code()) {
            toast(response.getResult_msg());
            SPUtil.remove(Config.getFreeNonce());
            SPUtil.remove(Config.getFacePin());
            skip(LoginActivity.class);
            finish();
        } else {
            toast(response.getResult_msg());
        }
    }

    /**
     * 打开微信登录页面
     */
    public void openWxLogin() {
        // The hospital setting is checked before the WeChat client. A request is sent only when
        // both pass, with the userinfo scope and a fixed state string.
        if (!UiConfigUtil.isWxLogin()) {
            toast("当前医院未开通该服务");
            return;
        }
        IWXAPI api;
        String APP_ID = "YOUR_WECHAT_APP_ID";
        api = WXAPIFactory.createWXAPI(mContext, APP_ID);
        if (!api.isWXAppInstalled()) {
            toast("请安装微信客户端");
            return;
        }
        /*发送微信授权请求，用户授权登录后，微信客户端会将请求的凭证code回调给应用*/
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "nurse_android";
        api.sendReq(req);
    }

}
