/*
 * Face authentication backend contract: capability queries plus an authenticate method that
 * reports through FaceCallBack.
 */
package com.torromex.nurse.face;

import androidx.appcompat.app.AppCompatActivity;

public interface IFaceModel {
    boolean isSupport();

    boolean isEnrolled();

    boolean is3D();

    void authenticate(AppCompatActivity activity, FaceCallBack callBack);
}
