// Stand-in for com.webank.facelight.api.result.WbFaceVerifyResult from the WeBank face SDK (facelight, an older copy of the same API, AARs handed out by WeBank, on no registry).
package com.webank.facelight.api.result;

/** The Tencent stand-in's result, carrying this SDK's error type. */
public class WbFaceVerifyResult extends com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult {
    public WbFaceVerifyResult(boolean success, String liveRate, String similarity, WbFaceError error) {
        super(success, liveRate, similarity, error);
    }

    @Override
    public WbFaceError getError() {
        return (WbFaceError) super.getError();
    }
}
