/*
 * Fetches the person list for one meeting id through Api. The token stored under TOKEN in SPUtil
 * is read when the method is called, so an Observable built earlier keeps the token it read then.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.QueryPersonListResponse;
import com.torromex.nurse.mvp.contract.ICounterAddContract;

import io.reactivex.rxjava3.core.Observable;

public class CounterAddModel implements ICounterAddContract.ICounterAddModel {
    @Override
    public Observable<QueryPersonListResponse> getCounterPersonList(String meetId) {
        return RetrofitUtils.getRetrofit().create(Api.class).getCounterPersonList(SPUtil.get("TOKEN", String.class), meetId);
    }

    @Override
    public void onDestroy() {

    }
}
