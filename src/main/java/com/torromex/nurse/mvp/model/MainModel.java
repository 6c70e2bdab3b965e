/*
 * Network calls for the main screen covering protocol text and signing records, summary figures,
 * init data, user info, the hospital list and certificate lookup. Each method builds the Api
 * service from the shared Retrofit instance and returns a cold Observable. Most attach the stored
 * TOKEN, while getNurseProtocol and getHospital send none. Two calls also read other stored
 * values: doGetUserInfo uses the saved HOSPITAL object, and getCert chooses between two device-id
 * sources.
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
import com.torromex.nurse.http.response.CertResponse;
import com.torromex.nurse.http.response.CheckPRResponse;
import com.torromex.nurse.http.response.DunInitResponse;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.http.response.LoginResponse;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.http.response.SummeryResponse;
import com.torromex.nurse.mvp.contract.IMainContract;

import io.reactivex.rxjava3.core.Observable;

public class MainModel implements IMainContract.IMainModel{
    @Override
    public Observable<ProtocolResponse> getNurseProtocol(String signType) {
        return RetrofitUtils.getRetrofit().create(Api.class).getNurseProtocol(signType);
    }

    @Override
    public Observable<CheckPRResponse> checkProtocolRecord() {
        return RetrofitUtils.getRetrofit().create(Api.class).doCheckProtocolRecord(SPUtil.get("TOKEN",String.class));
    }

    @Override
    public Observable<BaseResponse> saveProtocolRecord(String protocolId, String protocolVersion, String signType, String signData, String signature) {
        // The two overloads map to two forms of doSaveProtocolRecord; this one adds a signature
        // argument after signData.
        return RetrofitUtils.getRetrofit().create(Api.class).doSaveProtocolRecord(SPUtil.get("TOKEN",String.class),protocolId,protocolVersion,signType,signData,signature);
    }

    @Override
    public Observable<BaseResponse> saveProtocolRecord(String protocolId, String protocolVersion, String signType, String signData) {
        return RetrofitUtils.getRetrofit().create(Api.class).doSaveProtocolRecord(SPUtil.get("TOKEN",String.class),protocolId,protocolVersion,signType,signData);
    }

    @Override
    public Observable<SummeryResponse> getSummeryData() {
        return RetrofitUtils.getRetrofit().create(Api.class).getSummeryData(SPUtil.get("TOKEN",String.class));
    }

    @Override
    public Observable<DunInitResponse> getDunInit() {
        return RetrofitUtils.getRetrofit().create(Api.class).getDunInit(SPUtil.get("TOKEN",String.class));
    }

    @Override
    public Observable<LoginResponse> doGetUserInfo(String policeCode) {
        // Reads the HOSPITAL entry as a HospitalResponse.Hospital object, so a hospital has to
        // have been stored before this call.
        HospitalResponse.Hospital hospital = SPUtil.get("HOSPITAL", HospitalResponse.Hospital.class);
        String hospitalId = hospital.getId();
        // A null or empty hospital id is sent as "", so this parameter always carries a non-null
        // value.
        return RetrofitUtils.getRetrofit().create(Api.class).getUserInfo(SPUtil.get("TOKEN",String.class),policeCode, TextUtils.isEmpty(hospitalId) ? "":hospitalId);
    }

    @Override
    public Observable<HospitalResponse> getHospital() {
        return RetrofitUtils.getRetrofit().create(Api.class).getHospital();
    }

    @Override
    public Observable<CertResponse> getCert() {
        String did;
        // EncryptUtil supplies the device id only when the value under the Config.getDID() key and
        // Config.getLDID() are both empty. If either has content, DeviceUtil's id is used; for
        // example, an empty stored DID with an LDID of "x" picks DeviceUtil.
        if (TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) &&
                TextUtils.isEmpty(Config.getLDID())) {
            did = EncryptUtil.getDeviceID();
        } else {
            did = DeviceUtil.getDeviceID();
        }
        return RetrofitUtils.getRetrofit().create(Api.class).doQueryCert(SPUtil.get("TOKEN",String.class), did);
    }

    @Override
    public void onDestroy() {

    }
}
