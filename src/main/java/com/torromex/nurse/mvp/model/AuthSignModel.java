/*
 * Implements the signed-authorization query as one paged Retrofit call to Api.doAuthSigned. It
 * sends the SPUtil "TOKEN" value before patientNo, patientName, pageSize and pageNum, and returns
 * the Observable unsubscribed.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.AuthSignedResponse;
import com.torromex.nurse.mvp.contract.IAuthSignContract;

import io.reactivex.rxjava3.core.Observable;

public class AuthSignModel implements IAuthSignContract.IAuthSignModel {
    @Override
    public Observable<AuthSignedResponse> getAuthSignData(String patientNo, String patientName, int pageSize, int pageNum) {
        return  RetrofitUtils.getRetrofit().create(Api.class).doAuthSigned(SPUtil.get("TOKEN", String.class), patientNo, patientName, pageSize, pageNum);
    }

    @Override
    public void onDestroy() {

    }
}
