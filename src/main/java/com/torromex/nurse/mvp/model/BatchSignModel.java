/*
 * Issues the checks made around batch signing: the user's certificate status with this device's
 * ID, the summary data, and whether a given IP is accepted as a valid location. All three send the
 * stored token through the shared Retrofit API.
 */
package com.torromex.nurse.mvp.model;

import android.util.ArrayMap;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.SummeryResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.IBatchSignContract;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BatchSignModel implements IBatchSignContract.IBatchSignModel {
    @Override
    public Observable<UserCertStatusResponse> fetchUserCertStatus() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("deviceId", DeviceUtil.getDeviceID());
        // The JSON body holds only the device ID, as {"deviceId":"..."}, rather than passing it as
        // a query value or header.
        RequestBody body = RequestBody.create(JSON.toJSONString(params), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchUserCertStatus(SPUtil.get("TOKEN", String.class),body);
    }

    @Override
    public Observable<SummeryResponse> getSummeryData() {
        return RetrofitUtils.getRetrofit().create(Api.class).getSummeryData(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<BooleanResponse> getValidLocation(String ip) {
        // The IP string is forwarded as given; no format check happens here.
        return RetrofitUtils.getRetrofit().create(Api.class).getValidLocation(SPUtil.get("TOKEN", String.class), ip);
    }

    @Override
    public void onDestroy() {

    }
}
