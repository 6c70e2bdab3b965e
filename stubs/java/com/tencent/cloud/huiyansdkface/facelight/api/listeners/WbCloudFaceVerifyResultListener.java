// Stand-in for com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener from the Tencent Cloud face SDK (huiyansdkface facelight, AARs handed out by Tencent Cloud, on no registry).
package com.tencent.cloud.huiyansdkface.facelight.api.listeners;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

public interface WbCloudFaceVerifyResultListener {
    void onFinish(WbFaceVerifyResult result);
}
