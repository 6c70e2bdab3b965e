/*
 * Requests one page of the countersign list. meetingType, keyword, page, pageSize and flag go to
 * Api unchanged after the token read from SPUtil under TOKEN, with no range or null check here.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.CounterSignResponse;
import com.torromex.nurse.mvp.contract.ICounterSignContract;

import io.reactivex.rxjava3.core.Observable;

public class CounterSignModel implements ICounterSignContract.ICounterSignModel {
    @Override
    public Observable<CounterSignResponse> getCounterSignList(int meetingType, String keyword, int page, int pageSize, int flag) {
        return RetrofitUtils.getRetrofit().create(Api.class).getCounterSignList(SPUtil.get("TOKEN", String.class), meetingType, keyword, page, pageSize, flag);
    }

    @Override
    public void onDestroy() {

    }
}
