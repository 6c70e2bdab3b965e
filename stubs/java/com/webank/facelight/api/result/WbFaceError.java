// Stand-in for com.webank.facelight.api.result.WbFaceError from the WeBank face SDK (facelight, an older copy of the same API, AARs handed out by WeBank, on no registry).
package com.webank.facelight.api.result;

/** The Tencent stand-in's error (domain and description), as this SDK's type. */
public class WbFaceError extends com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError {
    public WbFaceError(String domain, String desc) {
        super(domain, desc);
    }
}
