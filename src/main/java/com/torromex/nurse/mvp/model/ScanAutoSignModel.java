/*
 * Builds the requests behind the auto-sign screen: fetching two kinds of protocol by device ID,
 * turning on auto-sign with a Base64-encoded text and its signature, checking the user's
 * certificate status for this device, and getting and querying a password-authorization URL. Only
 * the two protocol calls omit the stored token. The methods share no state, so they can be called
 * in any order.
 */
package com.torromex.nurse.mvp.model;

import android.util.ArrayMap;
import android.util.Base64;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.AuthStatusResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IScanAutoSignContract;

import io.reactivex.rxjava3.core.Observable;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ScanAutoSignModel implements IScanAutoSignContract.IScanAutoSignModel {
    @Override
    public Observable<ProtocolResponse> getNurseProtocol(String deviceId) {
        return RetrofitUtils.getRetrofit().create(Api.class).getNurseProtocol(deviceId);
    }

    @Override
    public Observable<ProtocolResponse> getCommonProtocol(String deviceId) {
        return RetrofitUtils.getRetrofit().create(Api.class).getCommonProtocol(deviceId);
    }

    @Override
    public Observable<BooleanResponse> enableAutoSign(String text, String signature) {
        // The text is turned into UTF-8 bytes and then into Base64 with NO_WRAP, so no line breaks
        // are added; for example, "ab" becomes "YWI=". A null text throws NullPointerException
        // here. The signature is sent unchanged.
        text = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return RetrofitUtils.getRetrofit().create(Api.class).enableAutoSign(SPUtil.get("TOKEN", String.class), text, signature);
    }

    @Override
    public Observable<UserCertStatusResponse> fetchUserCertStatus() {
        // The body is a JSON object with one deviceId field, read from DeviceUtil at call time and
        // sent with a UTF-8 JSON content type.
        Map<String, Object> map = new ArrayMap<>();
        map.put("deviceId", DeviceUtil.getDeviceID());
        RequestBody body = RequestBody.create(JSON.toJSONString(map), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchUserCertStatus(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public Observable<CertUrlResponse> getCcPwdAuthUrl() {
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
