/*
 * Fetches the file list of one meeting id, sending the token stored under TOKEN in SPUtil. It
 * returns the same QueryFileListResponse type that the upload in CounterInitModel returns.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.QueryFileListResponse;
import com.torromex.nurse.mvp.contract.ICounterQueryContract;

import io.reactivex.rxjava3.core.Observable;

public class CounterQueryModel implements ICounterQueryContract.ICounterQueryModel {
    @Override
    public Observable<QueryFileListResponse> getCounterFileList(String meetId) {
        return RetrofitUtils.getRetrofit().create(Api.class).getCounterFileList(SPUtil.get("TOKEN", String.class), meetId);
    }

    @Override
    public void onDestroy() {

    }
}
