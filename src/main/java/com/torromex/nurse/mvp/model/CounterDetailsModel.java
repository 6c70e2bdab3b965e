/*
 * Gives two Api calls: the sign process of a meeting by id, and the raw body of a signed file by
 * id. Each sends the token read from SPUtil under TOKEN at call time.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.CounterSignProcessResponse;
import com.torromex.nurse.mvp.contract.ICounterDetailsContract;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

public class CounterDetailsModel implements ICounterDetailsContract.ICounterDetailsModel {
    @Override
    public Observable<CounterSignProcessResponse> getCounterSignProcess(String meetId) {
        return RetrofitUtils.getRetrofit().create(Api.class).getCounterSignProcess(SPUtil.get("TOKEN", String.class), meetId);
    }

    @Override
    public Observable<ResponseBody> getSignFile(String fileId) {
        return RetrofitUtils.getRetrofit().create(Api.class).getSignFile(fileId, SPUtil.get("TOKEN", String.class));
    }

    @Override
    public void onDestroy() {

    }
}
