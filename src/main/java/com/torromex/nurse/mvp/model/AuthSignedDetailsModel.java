/*
 * Fetches detail data for one record by ID through the shared Retrofit API: a source-data detail,
 * an inform detail, and a PDF file as a raw body. Each call builds the Api proxy anew and attaches
 * the value stored under "TOKEN"; onDestroy has no state to release.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.DetailResponse;
import com.torromex.nurse.http.response.InformDetailResponse;
import com.torromex.nurse.mvp.contract.IAuthSignedDetailsContract;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

public class AuthSignedDetailsModel implements IAuthSignedDetailsContract.IAuthSignedDetailsModel {
    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<DetailResponse> getSourceDetail(String dataId) {
        return RetrofitUtils.getRetrofit().create(Api.class).getSoureDataDetail(SPUtil.get("TOKEN", String.class), dataId);
    }

    @Override
    public Observable<InformDetailResponse> getPDFDetail(String dataId) {
        return RetrofitUtils.getRetrofit().create(Api.class).getInformDetail(SPUtil.get("TOKEN", String.class), dataId);
    }

    @Override
    public Observable<ResponseBody> getPdf(String fileId) {
        // Unlike the two detail calls, getPdfFile takes the file ID first and the token second,
        // and the reply stays an undecoded ResponseBody for the caller to read.
        return RetrofitUtils.getRetrofit().create(Api.class).getPdfFile(fileId, SPUtil.get("TOKEN", String.class));
    }
}
