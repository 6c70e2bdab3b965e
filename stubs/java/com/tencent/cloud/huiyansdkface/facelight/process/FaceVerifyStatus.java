// Stand-in for com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus from the Tencent Cloud face SDK (huiyansdkface facelight, AARs handed out by Tencent Cloud, on no registry).
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    /** The liveness check the face check runs. */
    public enum Mode {
        GRADE
    }
}
