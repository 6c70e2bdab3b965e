/*
 * Checks whether fingerprint authentication can be used and starts a verification through the
 * FingerprintVerifyManager builder of a biometric prompt library.
 */
package com.torromex.nurse.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.Log;

import com.hailong.biometricprompt.fingerprint.FingerprintCallback;
import com.hailong.biometricprompt.fingerprint.FingerprintVerifyManager;

public class FingerUtil {

    /**
     * Returns 0 when usable, 1 below API 23, 2 without sensor hardware, 3 without a secure lock
     * screen and 4 with no enrolled fingerprint; checks run in that order, so a device failing
     * several gets the first code. Any exception, such as from a null system service, also yields
     * 2.
     */
    public static int checkSupport(Context mContext) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.i("error", "您的系统版本过低，不支持指纹功能");
                return 1;
            } else {
                KeyguardManager keyguardManager = mContext.getSystemService(KeyguardManager.class);
                FingerprintManager fingerprintManager = mContext.getSystemService(FingerprintManager.class);
                if (!fingerprintManager.isHardwareDetected()) {
                    Log.i("error", "您的手机不支持指纹功能");
                    return 2;
                } else if (!keyguardManager.isKeyguardSecure()) {
                    Log.i("error", "您还未设置锁屏密码，请先到系统设置中开启锁屏密码并添加指纹");
                    return 3;
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    Log.i("error", "您的设备尚未录入指纹信息，请先到系统设置中添加指纹");
                    return 4;
                }
                return 0;
            }
        } catch (Exception ex) {
        }
        return 2;
    }

    public static void show(Activity activity, FingerprintCallback fingerprintCallback) {
        // Only build() is called on the builder, and no reference to the manager is kept.
        new FingerprintVerifyManager.Builder(activity)
                .callback(fingerprintCallback)
                .build();
    }
}
