/*
 * Loads the data for batch signing lists: a summary, a page of source data and a page of inform
 * data, each through the shared Retrofit API with the stored token. Paging and filter values are
 * forwarded without checks, so the caller must validate them.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.InformResponse;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.torromex.nurse.http.response.SummeryResponse;
import com.torromex.nurse.mvp.contract.IBatchSignDContract;

import io.reactivex.rxjava3.core.Observable;

public class BatchSignDModel implements IBatchSignDContract.IBatchSignDModel {
    @Override
    public Observable<SummeryResponse> getSummeryData() {
        return RetrofitUtils.getRetrofit().create(Api.class).getSummeryData(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public Observable<SourceDataResponse> getSourceData(int page, int pageSize, int signed, String key, String sort, int orderType) {
        // The Api method takes orderType before key and sort, so the arguments are reordered
        // relative to this method's signature; keep the two in step when changing either one.
        return RetrofitUtils.getRetrofit().create(Api.class).getSoureData(SPUtil.get("TOKEN", String.class), page, pageSize, signed, orderType, key, sort);
    }

    @Override
    public Observable<InformResponse> getInformData(int isBatch, String sort, int page, int pageSize, String key, int orderType) {
        return RetrofitUtils.getRetrofit().create(Api.class).getInformData(SPUtil.get("TOKEN", String.class), isBatch, sort, page, pageSize, key, orderType);
    }

    @Override
    public void onDestroy() {

    }
}
