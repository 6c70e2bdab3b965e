/*
 * Builds JSON request bodies for a batch of record IDs and posts them with the stored token, one
 * to obtain a batch signing URL and one to query the signing result. Both use the same ID format,
 * and only the URL request also carries the device ID.
 */
package com.torromex.nurse.mvp.model;

import android.text.TextUtils;
import android.util.ArrayMap;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.mvp.contract.IBatchH5SignContract;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BatchH5SignModel implements IBatchH5SignContract.IBatchH5SignModel {
    @Override
    public Observable<CertUrlResponse> getSignBatchUrl(int envType, List<String> dataIds) {
        Map<String, Object> params = new ArrayMap<>();
        // The IDs travel as one comma-joined string, not a JSON array: ["a","b"] becomes "a,b",
        // and an empty list becomes an empty string.
        params.put("dataIds", TextUtils.join(",", dataIds));
        params.put("envType", envType);
        params.put("deviceId", DeviceUtil.getDeviceID());
        // fastjson turns the map into a JSON object such as
        // {"dataIds":"a,b","envType":1,"deviceId":"..."}; the UTF-8 charset in the media type
        // matches how OkHttp encodes a String body.
        RequestBody body = RequestBody.create(JSON.toJSONString(params), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchCertBatchSignUrl(SPUtil.get("TOKEN", String.class),body);
    }

    @Override
    public Observable<SignStatusResponse> getSignResult(int envType, List<String> dataIds) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("dataIds", TextUtils.join(",", dataIds));
        params.put("envType", envType);
        RequestBody body = RequestBody.create(JSON.toJSONString(params), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).getCertSignResult(SPUtil.get("TOKEN", String.class),body);
    }

    @Override
    public void onDestroy() {

    }
}
