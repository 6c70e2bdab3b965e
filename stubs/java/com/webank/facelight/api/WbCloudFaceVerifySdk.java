// Stand-in for com.webank.facelight.api.WbCloudFaceVerifySdk from the WeBank face SDK (facelight, an older copy of the same API, AARs handed out by WeBank, on no registry).
// A service stand-in: the face check reports the result a test sets (see below).
package com.webank.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;
import com.webank.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

/**
 * initSdk checks the InputData under "inputData" (every field must be given, else onLoginFailed with
 * WBFaceErrorDomainParams) and logs in; startWbFaceVerifySdk reports the result set with setFaceResult.
 * With none set, the user is taken to have left the face check (WBFaceErrorDomainNativeProcess).
 * Callbacks arrive on the main thread.
 */
public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private static volatile WbFaceVerifyResult sResult;

    private InputData mInput;

    public static class InputData implements Serializable {
        private final String faceId;
        private final String agreementNo;
        private final String openApiAppId;
        private final String openApiAppVersion;
        private final String openApiNonce;
        private final String openApiUserId;
        private final String openApiSign;
        private final FaceVerifyStatus.Mode verifyMode;
        private final String keyLicence;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign,
                         FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }

    private WbCloudFaceVerifySdk() {
    }

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    /** Test hook: the outcome of the next face checks. */
    public static void setFaceResult(WbFaceVerifyResult result) {
        sResult = result;
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        Serializable s = data == null ? null : data.getSerializable("inputData");
        InputData in = s instanceof InputData ? (InputData) s : null;
        String missing = in == null ? "inputData" : TextUtils.isEmpty(in.faceId) ? "faceId"
                : TextUtils.isEmpty(in.agreementNo) ? "agreementNo" : TextUtils.isEmpty(in.openApiAppId) ? "openApiAppId"
                : TextUtils.isEmpty(in.openApiAppVersion) ? "openApiAppVersion" : TextUtils.isEmpty(in.openApiNonce) ? "openApiNonce"
                : TextUtils.isEmpty(in.openApiUserId) ? "openApiUserId" : TextUtils.isEmpty(in.openApiSign) ? "openApiSign"
                : in.verifyMode == null ? "verifyMode" : TextUtils.isEmpty(in.keyLicence) ? "keyLicence" : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (missing != null) {
                mInput = null;
                listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "传入参数为空: " + missing));
            } else {
                mInput = in;
                listener.onLoginSuccess();
            }
        });
    }

    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            WbFaceVerifyResult result;
            if (mInput == null) {
                result = new WbFaceVerifyResult(false, null, null, new WbFaceError("WBFaceErrorDomainParams", "SDK未登录"));
            } else if (sResult != null) {
                result = sResult;
            } else {
                result = new WbFaceVerifyResult(false, null, null, new WbFaceError("WBFaceErrorDomainNativeProcess", "用户取消"));
            }
            mInput = null;
            listener.onFinish(result);
        });
    }
}
