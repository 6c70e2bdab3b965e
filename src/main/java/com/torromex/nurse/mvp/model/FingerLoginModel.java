/*
 * Logs in by fingerprint. It sends the username, the nonce, the fixed login type Biological and a
 * device id to Api doFingerLogin, which returns a LoginResponse.
 */
package com.torromex.nurse.mvp.model;

import android.text.TextUtils;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.entity.Config;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.LoginResponse;
import com.torromex.nurse.mvp.contract.IFingerLoginContract;

import io.reactivex.rxjava3.core.Observable;

public class FingerLoginModel implements IFingerLoginContract.IFingerLoginModel {

    @Override
    public Observable<LoginResponse> doFingerLogin(String username, String nonce) {
        String sDID;
        // EncryptUtil's id is used only if the SPUtil value under Config.getDID() and
        // Config.getLDID() are both null or empty; otherwise DeviceUtil's id is used. The same
        // rule appears in getNonce of FingerModel.
        if (TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID())) {
            sDID = EncryptUtil.getDeviceID();
        } else {
            sDID = DeviceUtil.getDeviceID();
        }

        return RetrofitUtils.getRetrofit().create(Api.class).doFingerLogin(username, nonce, "Biological", sDID);
    }

    @Override
    public void onDestroy() {

    }
}
