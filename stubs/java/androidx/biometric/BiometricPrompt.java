// Stand-in for androidx.biometric.BiometricPrompt (AndroidX Biometric library): shows the platform
// android.hardware.biometrics.BiometricPrompt (the device; under Robolectric its shadow decides the outcome)
// and hands its results to the callback.
package androidx.biometric;

import android.os.CancellationSignal;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

/**
 * Builds a platform prompt from the PromptInfo settings on each authenticate call and forwards its
 * outcomes. Unlike AndroidX, the success result carries no crypto object or authentication type,
 * and the CancellationSignal is never kept, so there is no cancelAuthentication.
 */
public class BiometricPrompt {
    private final FragmentActivity mActivity;
    private final Executor mExecutor;
    private final AuthenticationCallback mCallback;

    public BiometricPrompt(FragmentActivity activity, Executor executor, AuthenticationCallback callback) {
        mActivity = activity;
        mExecutor = executor;
        mCallback = callback;
    }

    public void authenticate(PromptInfo promptInfo) {
        PromptInfo.Builder info = promptInfo.mSettings;
        android.hardware.biometrics.BiometricPrompt prompt = new android.hardware.biometrics.BiometricPrompt.Builder(mActivity)
                .setTitle(info.mTitle)
                .setDescription(info.mDescription)
                .setNegativeButton(info.mNegativeButtonText, mExecutor, (dialog, which) -> mCallback.onAuthenticationError(
                        android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_NEGATIVE_BUTTON, info.mNegativeButtonText))
                .setAllowedAuthenticators(info.mAllowedAuthenticators)
                .setConfirmationRequired(info.mConfirmationRequired)
                .build();
        prompt.authenticate(new CancellationSignal(), mExecutor, new android.hardware.biometrics.BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                mCallback.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(android.hardware.biometrics.BiometricPrompt.AuthenticationResult result) {
                mCallback.onAuthenticationSucceeded(new AuthenticationResult());
            }

            @Override
            public void onAuthenticationFailed() {
                mCallback.onAuthenticationFailed();
            }
        });
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }

    public static class AuthenticationResult {
    }

    public static class PromptInfo {
        final Builder mSettings;

        PromptInfo(Builder settings) {
            mSettings = settings;
        }

        public static class Builder {
            CharSequence mTitle;
            CharSequence mDescription;
            CharSequence mNegativeButtonText;
            int mAllowedAuthenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG;
            boolean mConfirmationRequired = true;

            public Builder setTitle(CharSequence title) {
                mTitle = title;
                return this;
            }

            public Builder setDescription(CharSequence description) {
                mDescription = description;
                return this;
            }

            public Builder setNegativeButtonText(CharSequence text) {
                mNegativeButtonText = text;
                return this;
            }

            public Builder setAllowedAuthenticators(int authenticators) {
                mAllowedAuthenticators = authenticators;
                return this;
            }

            public Builder setConfirmationRequired(boolean required) {
                mConfirmationRequired = required;
                return this;
            }

            /**
             * Nothing is checked here, whereas the AndroidX build throws IllegalArgumentException
             * for an empty title, or for empty negative text when device credential is not
             * allowed.
             */
            public PromptInfo build() {
                return new PromptInfo(this);
            }
        }
    }
}
