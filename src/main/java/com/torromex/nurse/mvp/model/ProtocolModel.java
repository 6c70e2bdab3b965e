/*
 * Fetches protocol text for the protocol screen, either the nurse protocol or the common one, each
 * chosen by a signType string. Neither call sends the TOKEN value, so neither depends on a stored
 * token. Each returns a cold Observable from the shared Retrofit Api service, and onDestroy has
 * nothing to release.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.mvp.contract.IProtocolContract;

import io.reactivex.rxjava3.core.Observable;

public class ProtocolModel implements IProtocolContract.IProtocolModel{
    @Override
    public Observable<ProtocolResponse> getNurseProtocol(String signType) {
        return RetrofitUtils.getRetrofit().create(Api.class).getNurseProtocol(signType);
    }

    @Override
    public Observable<ProtocolResponse> getCommonProtocol(String signType) {
        return RetrofitUtils.getRetrofit().create(Api.class).getCommonProtocol(signType);
    }

    @Override
    public void onDestroy() {

    }
}
