/*
 * Callback receiving a biometric prompt's authentication result or its failure.
 */
package biometric;

import android.hardware.biometrics.BiometricPrompt;

public interface BiometricCallback {
    void onSuccess(BiometricPrompt.AuthenticationResult result);

    void onError(Exception e);
}
