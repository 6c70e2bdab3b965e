// Stand-in for com.webank.facelight.api.WbCloudFaceVerifySdk from the WeBank face SDK (facelight, an older copy of the same API, AARs handed out by WeBank, on no registry).
// A service stand-in that hands on to the Tencent stand-in (com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk):
// its checks of the InputData, its login and the result a test sets with its setFaceResult hold here too.
package com.webank.facelight.api;

import android.content.Context;
import android.os.Bundle;

import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;
import com.webank.facelight.process.FaceVerifyStatus;

/** initSdk and startWbFaceVerifySdk as the Tencent stand-in's, with this SDK's listener, result and error types. */
public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private static final com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk TENCENT =
            com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk.getInstance();

    /** The Tencent stand-in's InputData, given this SDK's verify mode. */
    public static class InputData extends com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk.InputData {
        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign,
                         FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            super(faceId, agreementNo, openApiAppId, openApiAppVersion, openApiNonce, openApiUserId, openApiSign,
                    verifyMode == null ? null : com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus.Mode.valueOf(verifyMode.name()),
                    keyLicence);
        }
    }

    private WbCloudFaceVerifySdk() {
    }

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        TENCENT.initSdk(context, data, new com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                listener.onLoginSuccess();
            }

            @Override
            public void onLoginFailed(com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError error) {
                listener.onLoginFailed(new WbFaceError(error.getDomain(), error.getDesc()));
            }
        });
    }

    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        TENCENT.startWbFaceVerifySdk(context, result -> listener.onFinish(new WbFaceVerifyResult(result.isSuccess(),
                result.getLiveRate(), result.getSimilarity(),
                result.getError() == null ? null : new WbFaceError(result.getError().getDomain(), result.getError().getDesc()))));
    }
}
