/*
 * Covers the certificate steps against the server: querying the current certificate, applying for
 * one, replacing one, confirming one and updating the signed agreement.
 * UiConfigUtil.isNewVersion() picks the path: the new path calls the V3 and confirmation
 * endpoints, while the old path calls earlier endpoints and answers confirmation locally. Device
 * IDs come from EncryptUtil or DeviceUtil depending on stored configuration.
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
import com.torromex.nurse.http.response.CertResponse;
import com.torromex.nurse.mvp.contract.ICertContract;
import com.torromex.nurse.util.UiConfigUtil;

import io.reactivex.rxjava3.core.Observable;

public class CertModel implements ICertContract.ICertModel {

    @Override
    public void onDestroy() {}
    @Override
    public Observable<CertResponse> doQueryCert() {
        String deviceId="";
        // EncryptUtil supplies the ID only when both the value stored under the key
        // Config.getDID() and Config.getLDID() are empty; if either holds a value, DeviceUtil
        // supplies it.
        if(TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class))&&TextUtils.isEmpty(Config.getLDID()))
            deviceId= EncryptUtil.getDeviceID();
        else
            deviceId= DeviceUtil.getDeviceID();
        return RetrofitUtils.getRetrofit().create(Api.class).doQueryCert(SPUtil.get("TOKEN", String.class),deviceId);
    }

    @Override
    public Observable<ApplyCertResponse> doApplyCert(String name, String idCard, String phone, boolean isProtocol, String smsCode) {
        // The protocol flag is sent as "1" when agreed and "0" otherwise; unlike the query and
        // replace paths, the device ID here always comes from DeviceUtil.
        if(UiConfigUtil.isNewVersion())
            return RetrofitUtils.getRetrofit().create(Api.class).doApplyCert_V3(SPUtil.get("TOKEN", String.class), name, idCard, DeviceUtil.getDeviceID(),phone, isProtocol ? "1" : "0", smsCode);
        else
            return RetrofitUtils.getRetrofit().create(Api.class).doApplyCert_V2(SPUtil.get("TOKEN", String.class), name, idCard, DeviceUtil.getDeviceID(),phone, isProtocol ? "1" : "0", smsCode);
    }

    @Override
    public Observable<ApplyCertResponse> doReplaceCert(String flowId, String name,String phone, String cert, String smsCode) {
        String deviceId="";
        // Same device ID choice as doQueryCert.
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
            // Old versions have no server confirmation step: one success response (success true,
            // result code 0, fixed message) is emitted locally and the stream completes without a
            // request.
            return Observable.just(0).map(integer -> {
                BaseResponse r=new BaseResponse();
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
