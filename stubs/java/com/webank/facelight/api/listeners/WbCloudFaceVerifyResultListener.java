// Stand-in for com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener from the WeBank face SDK (facelight, an older copy of the same API, AARs handed out by WeBank, on no registry).
package com.webank.facelight.api.listeners;

import com.webank.facelight.api.result.WbFaceVerifyResult;

public interface WbCloudFaceVerifyResultListener {
    void onFinish(WbFaceVerifyResult result);
}
