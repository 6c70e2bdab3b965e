// Stand-in for com.huawei.facerecognition.HwFaceManagerFactory (Huawei device SDK, not on any registry).
package com.huawei.facerecognition;

import android.content.Context;

public class HwFaceManagerFactory {
    private static FaceManager sFaceManager;

    private HwFaceManagerFactory() {
    }

    public static synchronized FaceManager getFaceManager(Context context) {
        if (sFaceManager == null) sFaceManager = new FaceManager();
        return sFaceManager;
    }
}
