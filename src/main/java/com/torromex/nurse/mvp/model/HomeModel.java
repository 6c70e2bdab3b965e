/*
 * Supplies the home screen's presenter with network calls for QR codes, signing, location checks
 * and certificate status, each returned as an RxJava Observable from the shared Retrofit
 * instance's Api service. No state is kept between calls. Every method creates the Api proxy
 * afresh and reads the value stored under TOKEN at that moment, so a token saved later is used by
 * later calls. A request runs only when its Observable is subscribed, and threading and response
 * handling are left to the caller.
 */
package com.torromex.nurse.mvp.model;

import android.util.ArrayMap;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.AuthStatusResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.OriginResponse;
import com.torromex.nurse.http.response.QrCodeResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IHomeContract;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HomeModel implements IHomeContract.IHomeModel{
    @Override
    public Observable<QrCodeResponse> getQrCode(String data) {
        return RetrofitUtils.getRetrofit().create(Api.class).getQrCode(SPUtil.get("TOKEN",String.class),data);
    }

    @Override
    public Observable<StringResponse> doSignPkcs7(String data, String pkcs7) {
        return RetrofitUtils.getRetrofit().create(Api.class).signPkcs7(SPUtil.get("TOKEN",String.class),data,pkcs7);
    }

    @Override
    public Observable<OriginResponse> getOriginSign(String id, String type) {
        return RetrofitUtils.getRetrofit().create(Api.class).getOriginSign(SPUtil.get("TOKEN",String.class),id,type);
    }

    @Override
    public Observable<BaseResponse> doSignSourceData(String data, String pkcs7) {
        // Takes the same (data, pkcs7) pair as doSignPkcs7, but posts it to signSoureData and
        // yields only a BaseResponse rather than a StringResponse.
        return RetrofitUtils.getRetrofit().create(Api.class).signSoureData(SPUtil.get("TOKEN",String.class),data,pkcs7);
    }

    @Override
    public Observable<BaseResponse> doConsentSign(String id, String signedData) {
        // Uses the same signInformData endpoint as InformDetailsModel.doInformSign, posting an id
        // with its signedData.
        return RetrofitUtils.getRetrofit().create(Api.class).signInformData(SPUtil.get("TOKEN",String.class),id,signedData);
    }

    @Override
    public Observable<BooleanResponse> getValidLocation(String location) {
        return RetrofitUtils.getRetrofit().create(Api.class).getValidLocation(SPUtil.get("TOKEN",String.class),location);
    }

    @Override
    public Observable<UserCertStatusResponse> fetchUserCertStatus() {
        // The body is a one-field JSON object, for example {"deviceId":"<id>"}, sent as UTF-8
        // application/json rather than as form or query parameters.
        Map<String, Object> objectMap = new ArrayMap<>();
        objectMap.put("deviceId", DeviceUtil.getDeviceID());
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(objectMap), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchUserCertStatus(SPUtil.get("TOKEN",String.class),requestBody);
    }

    @Override
    public Observable<CertUrlResponse> getCertSignUrl(String data,int envType) {
        // Unlike getCertSign, this body carries the device id along with the QR data and envType,
        // for example {deviceId, qrCode, envType:1}; envType is serialized as a JSON number.
        Map<String, Object> objectMap = new ArrayMap<>();
        objectMap.put("deviceId", DeviceUtil.getDeviceID());
        objectMap.put("qrCode", data);
        objectMap.put("envType", envType);
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(objectMap), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchCertSignUrl(SPUtil.get("TOKEN",String.class),requestBody);
    }

    @Override
    public Observable<SignStatusResponse> getCertSign(String data,int envType) {
        // Only qrCode and envType go into this body; no deviceId is added, although the sibling
        // call in InformDetailsModel adds one.
        Map<String, Object> objectMap = new ArrayMap<>();
        objectMap.put("qrCode", data);
        objectMap.put("envType", envType);
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(objectMap), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).getCertSignResult(SPUtil.get("TOKEN",String.class),requestBody);
    }

    @Override
    public Observable<CertUrlResponse> getCcPwdAuthUrl() {
        // Both CcPwd calls send only the token, with no body or device id.
        return RetrofitUtils.getRetrofit().create(Api.class).getCcPwdAuthUrl(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<AuthStatusResponse> queryCcPwdAuthStatus() {
        return RetrofitUtils.getRetrofit().create(Api.class).queryCcPwdAuthStatus(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public void onDestroy() {

    }
}
