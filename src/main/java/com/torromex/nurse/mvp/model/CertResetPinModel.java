/*
 * Sends and checks SMS codes, and replaces, confirms and updates the agreement for a certificate,
 * all with the stored token. The replace and confirm steps switch on UiConfigUtil.isNewVersion()
 * in the same way as in CertModel.
 */
package com.torromex.nurse.mvp.model;

import android.text.TextUtils;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.entity.Config;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.ApplyCertResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.contract.ICertResetPinContract;
import com.torromex.nurse.util.UiConfigUtil;

import io.reactivex.rxjava3.core.Observable;

public class CertResetPinModel implements ICertResetPinContract.ICertResetPinModel {

    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<BaseResponse> doSendCode(String phone) {
        // The second argument is an empty string; the phone number is passed explicitly and not
        // read from a stored value.
        return RetrofitUtils.getRetrofit().create(Api.class).doSendSmsCode(SPUtil.get("TOKEN", String.class), "", phone);
    }

    @Override
    public Observable<BaseResponse> doValidateCode(String code) {
        // Only the code is sent, with the same empty second argument, so nothing besides the token
        // links it to the phone used in doSendCode.
        return RetrofitUtils.getRetrofit().create(Api.class).doValidateSmsCode(SPUtil.get("TOKEN", String.class), "", code);
    }

    @Override
    public Observable<ApplyCertResponse> doChangeCert(String flowId, String name, String phone, String cert, String smsCode) {
        String deviceId="";
        // EncryptUtil supplies the device ID only when both the stored Config.getDID() value and
        // Config.getLDID() are empty; otherwise DeviceUtil does.
        if(TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class))&&TextUtils.isEmpty(Config.getLDID()))
            deviceId= EncryptUtil.getDeviceID();
        else
            deviceId= DeviceUtil.getDeviceID();
        if(UiConfigUtil.isNewVersion())
            return RetrofitUtils.getRetrofit().create(Api.class).doChangeCert_V3(SPUtil.get("TOKEN", String.class), flowId, name, phone, deviceId,cert, smsCode);
        else
            return RetrofitUtils.getRetrofit().create(Api.class).doChangeCert(SPUtil.get("TOKEN", String.class), flowId, name, phone, deviceId,cert, smsCode);
    }

    @Override
    public Observable<BaseResponse> doCertOk(String entityId) {
        if(UiConfigUtil.isNewVersion()){
            return RetrofitUtils.getRetrofit().create(Api.class).doCertOk(SPUtil.get("TOKEN", String.class),entityId);
        }else{
            // On old versions confirmation is answered locally: a StringResponse marked successful
            // with code 0 and a fixed message is emitted once, with no request.
            return Observable.just(0).map(integer -> {
                StringResponse r=new StringResponse();
                r.setSuccess(true);
                r.setResult_msg("操作成功");
                r.setResult_code(0);
                return r;
            });
        }
    }

    @Override
    public Observable<BaseResponse> doUpdateAgree(String entityId, String signImg, String deviceId) {
        return RetrofitUtils.getRetrofit().create(Api.class).doUpdateAgree(SPUtil.get("TOKEN", String.class),entityId,signImg,deviceId);
    }
}
