// Stand-in for com.hailong.biometricprompt.fingerprint.FingerprintVerifyManager (a JitPack-style library).
// build() starts a fingerprint check on the platform FingerprintManager behind a small dialog with a cancel
// button: no hardware -> onHwUnavailable, nothing enrolled -> onNoneEnrolled, a match -> onSucceeded,
// a wrong finger -> onFailed (the dialog stays for another try), lock-out or another error -> onFailed and the
// dialog closes, cancel -> onCancel. Under Robolectric, ShadowFingerprintManager sets the hardware and the
// outcome. The manifest needs android.permission.USE_FINGERPRINT on a device.
package com.hailong.biometricprompt.fingerprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class FingerprintVerifyManager {
    private final Activity activity;
    private final FingerprintCallback callback;
    private final CancellationSignal signal = new CancellationSignal();
    private AlertDialog dialog;

    private FingerprintVerifyManager(Builder builder) {
        activity = builder.activity;
        callback = builder.callback;
        start();
    }

    @SuppressWarnings("deprecation")
    private void start() {
        FingerprintManager manager = activity.getSystemService(FingerprintManager.class);
        if (manager == null || !manager.isHardwareDetected()) {
            callback.onHwUnavailable();
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            callback.onNoneEnrolled();
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle("指纹验证")
                .setMessage("请验证已有指纹")
                .setCancelable(false)
                .setNegativeButton("取消", (d, which) -> {
                    signal.cancel();
                    callback.onCancel();
                })
                .create();
        dialog.show();
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                dialog.dismiss();
                callback.onSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                dialog.setMessage("指纹不匹配，请重试");
                callback.onFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // a cancel from our own button was already reported
                if (signal.isCanceled()) return;
                dialog.setMessage(errString);
                dialog.dismiss();
                callback.onFailed();
            }
        }, null);
    }

    public static class Builder {
        private final Activity activity;
        private FingerprintCallback callback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder callback(FingerprintCallback callback) {
            this.callback = callback;
            return this;
        }

        public FingerprintVerifyManager build() {
            return new FingerprintVerifyManager(this);
        }
    }
}
