// Stand-in for com.webank.facelight.process.FaceVerifyStatus from the WeBank face SDK (facelight, an older copy of the same API, AARs handed out by WeBank, on no registry).
package com.webank.facelight.process;

public class FaceVerifyStatus {
    /** The liveness check the face check runs. */
    public enum Mode {
        GRADE
    }
}
