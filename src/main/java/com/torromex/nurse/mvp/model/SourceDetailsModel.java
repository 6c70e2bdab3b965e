/*
 * Builds the requests for one source-data record: fetching its detail and its original sign data,
 * submitting a P7 signature for it, cancelling it, and checking whether the current location is
 * valid for it. Further certificate calls check status, request a sign URL and look up the sign
 * result. Id-based calls send the id as a plain parameter, while the certificate calls post JSON
 * bodies built from a map that always includes this device's ID. Every call carries the stored
 * token, read when the method runs.
 */
package com.torromex.nurse.mvp.model;

import android.util.ArrayMap;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.DetailResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.ISourceDetailsContract;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SourceDetailsModel implements ISourceDetailsContract.ISourceDetailsModel {
    @Override
    public Observable<DetailResponse> getDetail(String id) {
        return RetrofitUtils.getRetrofit().create(Api.class).getSoureDataDetail(SPUtil.get("TOKEN", String.class), id);
    }

    @Override
    public Observable<StringResponse> getOriginalSign(String id) {
        return RetrofitUtils.getRetrofit().create(Api.class).getOriginalSign(SPUtil.get("TOKEN", String.class), id);
    }

    @Override
    public Observable<BaseResponse> doSignSourceData(String id, String p7) {
        // p7 is passed through as given; this model neither builds nor checks it.
        return RetrofitUtils.getRetrofit().create(Api.class).signSoureData(SPUtil.get("TOKEN", String.class), id, p7);
    }

    @Override
    public Observable<BaseResponse> doCancelSourceData(String id) {
        return RetrofitUtils.getRetrofit().create(Api.class).cancelSourceData(SPUtil.get("TOKEN", String.class), id);
    }

    @Override
    public Observable<BooleanResponse> getValidLocation(String id) {
        return RetrofitUtils.getRetrofit().create(Api.class).getValidLocation(SPUtil.get("TOKEN", String.class), id);
    }

    @Override
    public Observable<UserCertStatusResponse> fetchUserCertStatus() {
        Map<String, Object> map = new ArrayMap<>();
        map.put("deviceId", DeviceUtil.getDeviceID());
        RequestBody body = RequestBody.create(JSON.toJSONString(map), MediaType.parse("application/json;charset=UTF-8"));

        return RetrofitUtils.getRetrofit().create(Api.class).fetchUserCertStatus(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public Observable<CertUrlResponse> getCertSignUrl(String dataId, int envType) {
        // The body for a single record holds deviceId, dataId and envType. envType stays an int
        // and so is serialized as a JSON number; for example, dataId "42" with envType 1 gives the
        // string "42" and the number 1 alongside the device ID.
        Map<String, Object> map = new ArrayMap<>();
        map.put("deviceId", DeviceUtil.getDeviceID());
        map.put("dataId", dataId);
        map.put("envType", envType);
        RequestBody body = RequestBody.create(JSON.toJSONString(map), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchCertSignUrl(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public Observable<SignStatusResponse> getCertSign(String dataIds, int envType) {
        // Differs from getCertSignUrl in the key dataIds, which carries one string exactly as
        // given, with no splitting or joining here. envType is again sent as a number.
        Map<String, Object> map = new ArrayMap<>();
        map.put("deviceId", DeviceUtil.getDeviceID());
        map.put("dataIds", dataIds);
        map.put("envType", envType);
        RequestBody body = RequestBody.create(JSON.toJSONString(map), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).getCertSignResult(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public void onDestroy() {

    }
}
