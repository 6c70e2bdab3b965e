// Stand-in for androidx.biometric.BiometricManager (AndroidX Biometric library): asks the platform
// android.hardware.biometrics.BiometricManager (the device; under Robolectric its shadow says what it can do).
package androidx.biometric;

import android.content.Context;

public class BiometricManager {
    public static final int BIOMETRIC_SUCCESS = android.hardware.biometrics.BiometricManager.BIOMETRIC_SUCCESS;
    public static final int BIOMETRIC_STATUS_UNKNOWN = -1;
    public static final int BIOMETRIC_ERROR_UNSUPPORTED = -2;
    public static final int BIOMETRIC_ERROR_HW_UNAVAILABLE = android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE;
    public static final int BIOMETRIC_ERROR_NONE_ENROLLED = android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
    public static final int BIOMETRIC_ERROR_NO_HARDWARE = android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
    public static final int BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED =
            android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED;

    public interface Authenticators {
        int BIOMETRIC_STRONG = android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG;
    }

    private final android.hardware.biometrics.BiometricManager mPlatform;

    private BiometricManager(android.hardware.biometrics.BiometricManager platform) {
        mPlatform = platform;
    }

    public static BiometricManager from(Context context) {
        return new BiometricManager(context.getSystemService(android.hardware.biometrics.BiometricManager.class));
    }

    public int canAuthenticate(int authenticators) {
        // Passes the call straight to the platform and returns NO_HARDWARE when there is no
        // platform service; AndroidX instead falls back to fingerprint checks on older Android
        // versions.
        return mPlatform == null ? BIOMETRIC_ERROR_NO_HARDWARE : mPlatform.canAuthenticate(authenticators);
    }
}
