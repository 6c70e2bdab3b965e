/*
 * Launch screen that picks the first screen to show from stored state after a 1.5-second delay.
 * Before the delay it may clear the stored fingerprint PIN and may start crash reporting. Inside
 * the delayed task, it restores the stored hospital's server as the Retrofit base URL, then sends
 * the user to the main screen, face login, fingerprint login or password login.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.http.RetrofitUtils;

import com.torromex.nurse.R;
import com.torromex.nurse.entity.BiometricNonce;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.mvp.contract.ISplashContract;
import com.torromex.nurse.mvp.presenter.SplashPresenter;
import com.torromex.nurse.util.FingerUtil;
import cn.com.torromex.util.SPUtil;
import com.torromex.nurse.util.UiConfigUtil;
import com.tencent.bugly.webank.crashreport.CrashReport;
import com.yc.statusbar.bar.StateAppBar;

public class SplashActivity extends MVPActivity<SplashPresenter> implements ISplashContract.ISplashView {
    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new SplashPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.translucentStatusBar(this, true);

        StateAppBar.setStatusBarLightMode(this, ContextCompat.getColor(this,android.R.color.transparent));
    }

    @Override
    protected void initData() {
        //兼容处理：删除手指SP的值，避免自动进入指纹界面！
        int isSupportFinger=FingerUtil.checkSupport(mContext);
        // For FingerUtil return codes 1 through 4, the stored fingerprint PIN is removed. The
        // fingerprint-login branch below needs a non-empty fingerPin, so it is not taken. Any
        // exception from the removal is ignored.
        if(isSupportFinger==1||isSupportFinger==2||isSupportFinger==3||isSupportFinger==4){
            try {
                SPUtil.remove(Config.getFingerPin());
            } catch (Exception ignored) {

            }
        }
        // Runs on the main thread after 1500 ms. Any exception while reading stored values or
        // picking a screen falls back to password login.
        new Handler().postDelayed(() -> {
            try {
                HospitalResponse.Hospital hospital=SPUtil.get("HOSPITAL",HospitalResponse.Hospital.class);
                if(null!=hospital){
                    //设置全局URL
                    String domain=hospital.getNurseServer();
                    //Retrofit对域名有要求，必须斜杠结束
                    if(!domain.endsWith("/")){
                        // For example, a stored server ending in "/api" becomes "/api/", while one
                        // already ending in a slash is kept as-is.
                        domain+="/";
                    }
                    Config.DOMAIN=domain;
                    //将域名设置到请求中
                    RetrofitUtils.changeDomain(domain);
                }
                //有账号和Token就进主页
                User user= SPUtil.get("USER",User.class);
                String token=SPUtil.get("TOKEN",String.class);
                // A stored user together with a non-empty token counts as logged in and skips
                // every login screen.
                if(null!=user&&!TextUtils.isEmpty(token)){
                    skip(MainActivity.class);
                }
                else{
                    // Face login is checked before fingerprint. Both need biometric login enabled
                    // in UiConfigUtil, their own non-empty stored PIN, and a stored nonce with a
                    // non-empty nonce and phone. If any of these fails, the user goes to password
                    // login.
                    String facePin= SPUtil.get(Config.getFacePin(),String.class);
                    String fingerPin=SPUtil.get(Config.getFingerPin(),String.class);
                    BiometricNonce nonce=SPUtil.get(Config.getFreeNonce(),BiometricNonce.class);
                    //判断是不是人脸登录
                    if(UiConfigUtil.isBiometricLogin()&&!TextUtils.isEmpty(facePin)
                            &&null!=nonce&&!TextUtils.isEmpty(nonce.getNonce())&&!TextUtils.isEmpty(nonce.getPhone())){
                        skip(FaceLoginActivity.class);
                    }
                    else if(UiConfigUtil.isBiometricLogin()&&!TextUtils.isEmpty(fingerPin)
                            &&null!=nonce&&!TextUtils.isEmpty(nonce.getNonce())&&!TextUtils.isEmpty(nonce.getPhone())){
                        skip(FingerLoginActivity.class);
                    }
                    else{
                        skip(LoginActivity.class);
                    }

                }
                finish();
            } catch (Exception e) {
                skip(LoginActivity.class);
            }
            finish();
        }, 1500);

        if (!isFirstLogin()) {
            // Runs straight away, before the delayed navigation, and only when isFirstLogin is
            // false.
            CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID", false);
        }
    }


    /**
     * Any exception while reading or unboxing the stored "IS_FIRST" value makes this return true.
     * In that case crash reporting is not started.
     */
    private boolean isFirstLogin() {
        boolean flag;
        try {
            flag = SPUtil.get("IS_FIRST",Boolean.class);
        } catch (Exception e) {
            e.printStackTrace();
            flag = true;
        }
        return flag;
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_splash;
    }
}
