// Stand-in for com.hailong.biometricprompt.fingerprint.FingerprintCallback (a JitPack-style library, not on
// any registry here).
package com.hailong.biometricprompt.fingerprint;

public interface FingerprintCallback {
    void onSucceeded();

    void onFailed();

    void onHwUnavailable();

    void onNoneEnrolled();

    void onUsepwd();

    void onCancel();
}
