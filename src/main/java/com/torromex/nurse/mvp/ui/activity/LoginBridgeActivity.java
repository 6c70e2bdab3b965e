/*
 * Routes the user to a login screen after logout or an expired session and then closes itself.
 * initData first closes every other tracked page, then reads the stored face PIN, finger PIN and
 * nonce through SPUtil and picks face login, finger login or code login. The toast extra, true
 * when absent, decides whether the expiry message is shown.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.text.TextUtils;

import cn.com.torromex.base.ActivityController;
import cn.com.torromex.base.BaseActivity;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.entity.BiometricNonce;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.util.UiConfigUtil;

/**
 * 登录中转：退出登录（extra "toast"=false）或 HTTP 401（action android.intent.action.LoginActivity，
 * 无 extra，提示登录已过期）后，按启动页的规则进入人脸登录、指纹登录或验证码登录，然后关闭自身。
 */
public class LoginBridgeActivity extends BaseActivity {

    private static final String EXPIRED = "登录已过期,请重新登录";

    @Override
    protected int setResouceLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        boolean showToast = getIntent().getBooleanExtra("toast", true);
        // 旧会话的页面全部关闭，登录后重新进入主页
        ActivityController.newInstance().removeAllExceptOne(LoginBridgeActivity.class.getName());
        try {
            String facePin = SPUtil.get(Config.getFacePin(), String.class);
            String fingerPin = SPUtil.get(Config.getFingerPin(), String.class);
            BiometricNonce nonce = SPUtil.get(Config.getFreeNonce(), BiometricNonce.class);
            // A nonce counts only when both its nonce and phone are non-empty; without it neither
            // biometric route is taken.
            boolean hasNonce = nonce != null && !TextUtils.isEmpty(nonce.getNonce()) && !TextUtils.isEmpty(nonce.getPhone());
            // 人脸优先，其次指纹，否则验证码登录
            if (UiConfigUtil.isBiometricLogin() && !TextUtils.isEmpty(facePin) && hasNonce) {
                if (showToast) {
                    toast(EXPIRED);
                }
                skip(FaceLoginActivity.class);
            } else if (UiConfigUtil.isBiometricLogin() && !TextUtils.isEmpty(fingerPin) && hasNonce) {
                if (showToast) {
                    toast(EXPIRED);
                }
                skip(FingerLoginActivity.class);
            } else {
                toLogin(showToast);
            }
        } catch (Exception e) {
            toLogin(showToast);
        }
        // finish runs on every path, after the next screen has been started.
        finish();
    }

    @Override
    protected void setListener() {

    }

    private void toLogin(boolean showToast) {
        if (showToast) {
            // LoginActivity 自己提示 message
            LoginActivity.start(mContext, EXPIRED);
        } else {
            skip(LoginActivity.class);
        }
    }
}
