/*
 * Builds Retrofit calls against Api for adding an authorization. Every call except
 * getNurseProtocol sends the value stored under "TOKEN" in SPUtil. The certificate status, signing
 * URL and signing status calls post a JSON body built with fastjson from an ArrayMap that always
 * carries the DeviceUtil device id. Each method returns its Observable unsubscribed.
 */
package com.torromex.nurse.mvp.model;

import android.util.ArrayMap;
import android.util.Base64;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.AuthAddUserResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IAuthAddContract;

import io.reactivex.rxjava3.core.Observable;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AuthAddModel implements IAuthAddContract.IAuthAddModel {

    @Override
    public Observable<ProtocolResponse> getNurseProtocol(String methodFlag) {
        return RetrofitUtils.getRetrofit().create(Api.class).getNurseProtocol(methodFlag);
    }

    @Override
    public Observable<AuthAddUserResponse> getAuthUserList() {
        return RetrofitUtils.getRetrofit().create(Api.class).getAuthAddUserList(SPUtil.get("TOKEN", String.class));
    }

    /**
     * A null authUserId throws NullPointerException at getBytes before any request is built. For
     * "abc", the UTF-8 bytes 61 62 63 encode to "YWJj", which is sent as ruleInfo in place of the
     * raw id.
     */
    @Override
    public Observable<BooleanResponse> doAddAuth(String authUserId, String proxyNo, String startTime, String endTime) {
        // 按UTF-8编码后转为Base64（不换行）作为请求参数
        String ruleInfo = Base64.encodeToString(authUserId.getBytes(StandardCharsets.UTF_8),Base64.NO_WRAP);
        // proxyNo, startTime and endTime go out unchanged after the token and ruleInfo.
        return RetrofitUtils.getRetrofit().create(Api.class).doAddAuth(SPUtil.get("TOKEN", String.class), ruleInfo, proxyNo, startTime, endTime);
    }

    @Override
    public Observable<UserCertStatusResponse> fetchUserCertStatus() {
        Map<String, Object> deviceMap = new ArrayMap<>();
        deviceMap.put("deviceId", DeviceUtil.getDeviceID());
        RequestBody body = RequestBody.create(JSON.toJSONString(deviceMap), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchUserCertStatus(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public Observable<CertUrlResponse> getCertSignUrl(int certType, String authUserId, String deadline) {
        Map<String, Object> deviceMap = new ArrayMap<>();
        deviceMap.put("deviceId", DeviceUtil.getDeviceID());
        // Here authUserId is sent raw under the proxyNo key, not Base64-encoded as in doAddAuth.
        deviceMap.put("proxyNo", authUserId);
        deviceMap.put("deadline", deadline);
        // certType is boxed to Integer, so it serializes as a JSON number; with fastjson's default
        // features a null deadline is left out of the body.
        deviceMap.put("envType", certType);
        RequestBody body = RequestBody.create(JSON.toJSONString(deviceMap), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchCertSignUrl(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public Observable<SignStatusResponse> getCertSign(int certType) {
        // Only deviceId and envType are sent, so this body names no user or document.
        Map<String, Object> deviceMap = new ArrayMap<>();
        deviceMap.put("deviceId", DeviceUtil.getDeviceID());
        deviceMap.put("envType", certType);
        RequestBody body = RequestBody.create(JSON.toJSONString(deviceMap), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).getCertSignResult(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public void onDestroy() {}
}
