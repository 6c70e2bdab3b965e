/*
 * Implements the authorization list model with one paged Retrofit call. It sends the SPUtil
 * "TOKEN" value followed by proxyNo, tempName, pageSize and pageNum in the order received, and
 * returns the Observable unsubscribed.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.AuthSignResponse;
import com.torromex.nurse.mvp.contract.IAuthListContract;

import io.reactivex.rxjava3.core.Observable;

public class AuthListModel implements IAuthListContract.IAuthListModel {

    @Override
    public Observable<AuthSignResponse> getAuthSignList(String proxyNo, String tempName,
                                                        int pageSize, int pageNum) {
        return  RetrofitUtils.getRetrofit().create(Api.class)
                .getAuthList(SPUtil.get("TOKEN", String.class),
                        proxyNo, tempName, pageSize, pageNum);
    }

    @Override
    public void onDestroy() {
    }
}
