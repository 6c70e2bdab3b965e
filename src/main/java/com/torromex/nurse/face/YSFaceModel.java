/*
 * Implements IFaceModel with androidx BiometricManager and BiometricPrompt, accepting any
 * BIOMETRIC_STRONG authenticator rather than face specifically. isSupport and isEnrolled both read
 * canAuthenticate. authenticate builds a new prompt on each call, and its callback runs on the
 * activity's main executor and forwards results to FaceCallBack.
 */
package com.torromex.nurse.face;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import cn.com.torromex.util.LogUtils;

import java.util.concurrent.Executor;

/**
 * 通过系统生物识别接口进行身份验证。
 */
public class YSFaceModel implements IFaceModel {

    private BiometricManager biometricManager;

    public YSFaceModel(Context context) {
        biometricManager = BiometricManager.from(context);
    }

    @Override
    public boolean isSupport() {
        //判断设备是否支持生物认证
        int canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        // Only SUCCESS and NONE_ENROLLED count as supported, so a device with hardware but nothing
        // enrolled passes here and is left for isEnrolled to catch; every other status, including
        // unlisted ones, returns false.
        switch (canAuthenticate) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return true;
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                return false;
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                return false;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return false;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return true;

            // 设备不支持生物识别
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return false;
        }

        return false;
    }

    @Override
    public boolean isEnrolled() {
        //只要不是未录入生物信息，就视为已录入
        int canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        // Any status other than NONE_ENROLLED counts, so this returns true even when hardware is
        // missing; only isSupport rules that case out.
        return canAuthenticate != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
    }

    @Override
    public void authenticate(AppCompatActivity activity, FaceCallBack callBack) {
        // The main executor delivers every callback on the UI thread, so FaceCallBack
        // implementations may touch views directly.
        Executor mainExecutor = ContextCompat.getMainExecutor(activity);

        // 创建 BiometricPrompt 实例
        BiometricPrompt biometricPrompt = new BiometricPrompt(activity, mainExecutor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                LogUtils.info("认证错误: " + errorCode + " - " + errString);
                // Also reached when the negative button is pressed or the prompt is cancelled, so
                // onError covers user cancellation too.
                callBack.onError(errString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                callBack.onSuccess();
                LogUtils.info("人脸认证成功!");
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A rejected attempt does not close the prompt, so onFailure may fire several
                // times before a final success or error.
                callBack.onFailure("认证失败");
                LogUtils.info("认证失败");
            }
        });

        // 创建 PromptInfo 实例
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("生物识别")
                .setDescription("系统将使用您的生物信息进行身份验证")
                .setNegativeButtonText("确认")
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .setConfirmationRequired(false)
                .build();

        // 显示生物识别提示
        biometricPrompt.authenticate(promptInfo);
    }

    @Override
    public boolean is3D() {
        return false;
    }
}
