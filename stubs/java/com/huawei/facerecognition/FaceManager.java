// Stand-in for com.huawei.facerecognition.FaceManager (Huawei device face recognition, not on any registry).
// A device stand-in: the face hardware it reports and the outcome of a face check are what setDevice and
// setFaceMatches set (default: no face hardware). authenticate answers on the handler's (or main) thread.
package com.huawei.facerecognition;

import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

public class FaceManager {
    private static boolean sSupport;
    private static boolean sEnrolled;
    private static boolean s3D;
    private static boolean sMatches;

    public static class FaceRecognitionCapability {
        public boolean isSupport;
        public boolean isEnrolled;
        public boolean is3D;
    }

    public static class AuthenticationResult {
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }

    FaceManager() {
    }

    /** Test hook: the face hardware this device has. */
    public static void setDevice(boolean support, boolean enrolled, boolean is3D) {
        sSupport = support;
        sEnrolled = enrolled;
        s3D = is3D;
    }

    /** Test hook: whether the face shown to the next checks matches the enrolled one. */
    public static void setFaceMatches(boolean matches) {
        sMatches = matches;
    }

    public FaceRecognitionCapability getFaceRecognitionCapability() {
        FaceRecognitionCapability capability = new FaceRecognitionCapability();
        capability.isSupport = sSupport;
        capability.isEnrolled = sEnrolled;
        capability.is3D = s3D;
        return capability;
    }

    public boolean isHardwareDetected() {
        return sSupport;
    }

    public boolean hasEnrolledTemplates() {
        return sEnrolled;
    }

    public void authenticate(Object crypto, CancellationSignal cancel, int flags, AuthenticationCallback callback, Handler handler) {
        Handler h = handler != null ? handler : new Handler(Looper.getMainLooper());
        h.post(() -> {
            if (cancel != null && cancel.isCanceled()) {
                callback.onAuthenticationError(5, "人脸识别已取消");
            } else if (!sSupport) {
                callback.onAuthenticationError(1, "人脸识别硬件不可用");
            } else if (!sEnrolled) {
                callback.onAuthenticationError(11, "未录入人脸");
            } else if (sMatches) {
                callback.onAuthenticationSucceeded(new AuthenticationResult());
            } else {
                callback.onAuthenticationFailed();
            }
        });
    }
}
