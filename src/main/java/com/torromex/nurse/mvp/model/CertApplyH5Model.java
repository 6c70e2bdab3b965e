/*
 * Requests certificate page URLs and queries a certificate result, each with the stored token. One
 * URL request posts the device ID in a JSON body, the cloud variant carries only the token, and
 * the result query posts a type and flow ID.
 */
package com.torromex.nurse.mvp.model;

import android.util.ArrayMap;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.mvp.contract.ICertApplyH5Contract;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CertApplyH5Model implements ICertApplyH5Contract.ICertApplyH5Model {
    @Override
    public void onDestroy() {}

    @Override
    public Observable<CertUrlResponse> fetchCertPageUrl() {
        Map<String, Object> params = new ArrayMap<>();
        // Only the device ID goes into the JSON body, as {"deviceId":"..."}; fetchCloudCertPageUrl
        // below sends no body.
        params.put("deviceId", DeviceUtil.getDeviceID());
        RequestBody body = RequestBody.create(JSON.toJSONString(params), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchCertPageUrl(SPUtil.get("TOKEN", String.class),body);
    }

    @Override
    public Observable<CertUrlResponse> fetchCloudCertPageUrl() {
        return RetrofitUtils.getRetrofit().create(Api.class).fetchCloudCertPageUrl(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<BaseResponse> fetchCertResult(String type,String flowId) {
        Map<String, Object> params = new ArrayMap<>();
        // The flowId argument is sent under the JSON key "entityId", not "flowId", and type is
        // sent as given.
        params.put("entityId", flowId);
        params.put("type", type);
        RequestBody body = RequestBody.create(JSON.toJSONString(params), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchCertResult(SPUtil.get("TOKEN", String.class),body);
    }
}
