/*
 * Builds the hospital request, the only call here. Unlike most models in this package, it sends no
 * stored token, so it needs no prior login state.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.mvp.contract.IServerContract;

import io.reactivex.rxjava3.core.Observable;

public class ServerModel implements IServerContract.IServerModel {

    @Override
    public Observable<HospitalResponse> getHospital() {
        return RetrofitUtils.getRetrofit().create(Api.class).getHospital();
    }

    @Override
    public void onDestroy() {

    }
}
