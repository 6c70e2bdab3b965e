// Stand-in for com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener from the WeBank face SDK (facelight, an older copy of the same API, AARs handed out by WeBank, on no registry).
package com.webank.facelight.api.listeners;

import com.webank.facelight.api.result.WbFaceError;

public interface WbCloudFaceVerifyLoginListener {
    void onLoginSuccess();

    void onLoginFailed(WbFaceError error);
}
