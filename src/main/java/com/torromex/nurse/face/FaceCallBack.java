/*
 * Reports a face authentication outcome: success, a failed match, or an error message.
 */
package com.torromex.nurse.face;

public interface FaceCallBack {
    void onSuccess();

    void onFailure(String msg);

    void onError(String msg);
}
