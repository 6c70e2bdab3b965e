/*
 * Builds the paged sign-log request, passing the stored token, sign type, time range and paging
 * values through to the API.
 */
package com.torromex.nurse.mvp.model;

import android.text.TextUtils;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.SignLogResponse;
import com.torromex.nurse.mvp.contract.IRecordContract;

import io.reactivex.rxjava3.core.Observable;

public class RecordModel implements IRecordContract.IRecordModel {
    @Override
    public Observable<SignLogResponse> getSignLog(int signType, String startTime, String endTime, int pageNum, int pageSize) {
        // TextUtils.isEmpty is true for null as well as "", so a null startTime or endTime is sent
        // as "" rather than null, and a non-empty value passes unchanged.
        if (TextUtils.isEmpty(startTime)) {
            startTime = "";
        }
        if (TextUtils.isEmpty(endTime)) {
            endTime = "";
        }
        return RetrofitUtils.getRetrofit().create(Api.class).getSignLog(SPUtil.get("TOKEN", String.class), signType,
                startTime, endTime, pageNum, pageSize);
    }

    @Override
    public void onDestroy() {

    }
}
