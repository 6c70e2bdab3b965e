/*
 * Implements activation as a single Retrofit call that forwards the activation code, phone and
 * device id to Api.doActive and returns the Observable unsubscribed.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.ActiveResponse;
import com.torromex.nurse.mvp.contract.IActivateContract;

import io.reactivex.rxjava3.core.Observable;

public class ActivateModel implements IActivateContract.IActivateModel {

    @Override
    public Observable<ActiveResponse> doActive(String activeCode, String phone, String deviceId) {
        // Unlike the other models here, no stored token is sent.
        return RetrofitUtils.getRetrofit().create(Api.class).doActive(activeCode, phone, deviceId);
    }

    @Override
    public void onDestroy() {

    }
}
