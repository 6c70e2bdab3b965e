/*
 * Builds the summary-data request from the stored token and a fixed second argument of 1, so no
 * caller input changes the request.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.SummeryResponse;
import com.torromex.nurse.mvp.contract.IStatisticsContract;

import io.reactivex.rxjava3.core.Observable;

public class StatisticsModel implements IStatisticsContract.IStatisticsModel {
    @Override
    public Observable<SummeryResponse> getSummeryData() {
        return RetrofitUtils.getRetrofit().create(Api.class).getSummeryData(SPUtil.get("TOKEN", String.class), 1);
    }

    @Override
    public void onDestroy() {

    }
}
