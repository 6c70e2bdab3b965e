/*
 * Backs fingerprint enrolment: enabling or disabling fingerprint login, loading a protocol by
 * type, requesting a nonce, and three certificate calls that check status, get a signing URL and
 * read the signing result. All but getNurseProtocol send the token stored under TOKEN in SPUtil,
 * read when each method runs. The certificate calls post small fastjson-built JSON bodies, each
 * holding DeviceUtil's device id.
 */
package com.torromex.nurse.mvp.model;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Base64;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IFingerContract;

import io.reactivex.rxjava3.core.Observable;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FingerModel implements IFingerContract.IFingerModel {

    @Override
    public Observable<BooleanResponse> disableFinger(String id) {
        return RetrofitUtils.getRetrofit().create(Api.class).disableFinger(SPUtil.get("TOKEN", String.class), id);
    }

    @Override
    public Observable<BooleanResponse> enableFinger(String fingerData, String deviceId, String version) {
        // Encodes fingerData's UTF-8 bytes as single-line Base64, so the string hi is sent as
        // aGk=. deviceId and version go through unchanged, and a null fingerData throws before any
        // request exists.
        String encryptFinger = Base64.encodeToString(fingerData.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return RetrofitUtils.getRetrofit().create(Api.class).enableFinger(SPUtil.get("TOKEN", String.class), encryptFinger, deviceId, version);
    }

    @Override
    public Observable<ProtocolResponse> getNurseProtocol(String type) {
        // Sends only the protocol type; unlike every other call in this class, it reads no token.
        return RetrofitUtils.getRetrofit().create(Api.class).getNurseProtocol(type);
    }

    @Override
    public Observable<StringResponse> getNonce() {
        String sDID;
        // If SPUtil holds nothing under Config.getDID() and Config.getLDID() is also null or
        // empty, EncryptUtil supplies the id. A value in either one switches to DeviceUtil.
        if (TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID())) {
            sDID = EncryptUtil.getDeviceID();
        } else {
            sDID = DeviceUtil.getDeviceID();
        }

        return RetrofitUtils.getRetrofit().create(Api.class).getNonce(SPUtil.get("TOKEN", String.class), sDID);
    }

    @Override
    public Observable<UserCertStatusResponse> fetchUserCertStatus() {
        // The body is a one-key JSON object holding deviceId. The id always comes from DeviceUtil,
        // without the fallback used in getNonce.
        Map<String, Object> param = new ArrayMap<>();
        param.put("deviceId", DeviceUtil.getDeviceID());
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(param), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchUserCertStatus(SPUtil.get("TOKEN", String.class), requestBody);
    }

    @Override
    public Observable<CertUrlResponse> getCertSignUrl(String toSign, int envType) {
        Map<String, Object> param = new ArrayMap<>();
        param.put("deviceId", DeviceUtil.getDeviceID());
        param.put("toSign", toSign);
        // toSign and envType go into the body as given, with no null or range check; the reply is
        // parsed as CertUrlResponse.
        param.put("envType", envType);
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(param), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchCertSignUrl(SPUtil.get("TOKEN", String.class), requestBody);
    }

    @Override
    public Observable<SignStatusResponse> getCertSign(int envType) {
        Map<String, Object> param = new ArrayMap<>();
        // The body holds only deviceId and envType; nothing in this class ties this call to an
        // earlier getCertSignUrl.
        param.put("deviceId", DeviceUtil.getDeviceID());
        param.put("envType", envType);
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(param), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).getCertSignResult(SPUtil.get("TOKEN", String.class), requestBody);
    }

    @Override
    public void onDestroy() {

    }
}
