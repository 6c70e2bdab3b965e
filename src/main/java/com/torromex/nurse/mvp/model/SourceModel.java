/*
 * Builds the requests for the source-data list screen: a paged listing with type, status and time
 * filters, document types, certificate status for this device, location validity, and two
 * batch-signing calls. getBatchP7Sign fetches original sign data for a list of ids, and
 * batchP7Sign posts a list of P7Sign entries back as one JSON body. The model keeps no state
 * between these calls. Every call carries the stored token, read when the method runs.
 */
package com.torromex.nurse.mvp.model;

import android.text.TextUtils;
import android.util.ArrayMap;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.BatchP7Response;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.DocTypeResponse;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;
import com.torromex.nurse.mvp.contract.ISourceContract;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SourceModel implements ISourceContract.ISourceModel {

    @Override
    public Observable<UserCertStatusResponse> fetchUserCertStatus() {
        Map<String, Object> map = new ArrayMap<>();
        map.put("deviceId", DeviceUtil.getDeviceID());
        RequestBody body = RequestBody.create(JSON.toJSONString(map), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).fetchUserCertStatus(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public Observable<SourceDataResponse> getSourceData(int pageIndex, int pageSize,
                                                        int type, String startTime, String endTime, int status) {
        // The API receives status before startTime and endTime, which is not this method's
        // parameter order. Unlike RecordModel, empty or null times are passed on unchanged.
        return RetrofitUtils.getRetrofit().create(Api.class).getSoureData(SPUtil.get("TOKEN", String.class), pageIndex, pageSize, type, status, startTime, endTime);
    }

    @Override
    public Observable<DocTypeResponse> getDocType() {
        return RetrofitUtils.getRetrofit().create(Api.class).getDocType(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<BatchP7Response> getBatchP7Sign(List<String> ids) {
        // Ids are joined with commas and no spaces, so ["3","7"] becomes "3,7" and an empty list
        // gives "". A null list throws here.
        return RetrofitUtils.getRetrofit().create(Api.class).getBatchOriginalSign(SPUtil.get("TOKEN", String.class), TextUtils.join(",", ids));
    }

    @Override
    public Observable<BaseResponse> batchP7Sign(List<BatchP7Response.P7Sign> data) {
        // The list is wrapped in a BatchP7Response.Original via setData. The wrapper, not the bare
        // list, is serialized with fastjson into the UTF-8 JSON body.
        BatchP7Response.Original result = new BatchP7Response.Original();
        result.setData(data);
        RequestBody body = RequestBody.create(JSON.toJSONString(result), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).batchSignSoureData(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public Observable<BooleanResponse> getValidLocation(String id) {
        return RetrofitUtils.getRetrofit().create(Api.class).getValidLocation(SPUtil.get("TOKEN", String.class), id);
    }

    @Override
    public void onDestroy() {

    }
}
