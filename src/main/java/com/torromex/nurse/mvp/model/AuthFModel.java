/*
 * Implements the AuthF model as four Retrofit calls on Api. Each call sends the value stored under
 * "TOKEN" in SPUtil first and passes its own arguments through unchanged in declared order. The
 * class has no fields, so onDestroy has nothing to release.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.AuthIResponse;
import com.torromex.nurse.http.response.AuthRDataResponse;
import com.torromex.nurse.http.response.AuthRResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.mvp.contract.IAuthFContract;

import io.reactivex.rxjava3.core.Observable;

public class AuthFModel implements IAuthFContract.IAuthFModel {

    @Override
    public Observable<AuthRResponse> getAuthRUser() {
        return RetrofitUtils.getRetrofit().create(Api.class)
                .getAuthRList(SPUtil.get("TOKEN", String.class));
    }

    /**
     * No range check is made here, so a zero or negative pageSize or pageNum reaches the request
     * as is.
     */
    @Override
    public Observable<AuthRDataResponse> getAuthRData(String proxyNo, String tempName,
                                                       int pageSize, int pageNum) {
        return  RetrofitUtils.getRetrofit().create(Api.class)
                .getAuthRDataList(SPUtil.get("TOKEN", String.class),
                        proxyNo, tempName, pageSize, pageNum);
    }

    @Override
    public Observable<AuthIResponse> getAuthIData() {
        return  RetrofitUtils.getRetrofit().create(Api.class)
                .getAuthIList(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<BooleanResponse> doTerminateAuth(String authId) {
        return RetrofitUtils.getRetrofit().create(Api.class)
                .doTerminateAuth(SPUtil.get("TOKEN", String.class), authId);
    }

    @Override
    public void onDestroy() {
    }
}
