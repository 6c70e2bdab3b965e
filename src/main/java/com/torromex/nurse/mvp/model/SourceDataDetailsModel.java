/*
 * Serves the source data detail screen through four Retrofit calls. Each call wraps its string
 * arguments as multipart form parts that share one media type field, and reads the token stored
 * under TOKEN at call time. onDestroy clears that shared media type.
 */
package com.torromex.nurse.mvp.model;

import com.torromex.nurse.http.RetrofitUtils;

import com.torromex.nurse.http.RetrofitUtils.Api;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.DetailResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.contract.ISourceDataDetailsContract;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SourceDataDetailsModel implements ISourceDataDetailsContract.ISourceDataDetailsModel {

    MediaType mMediaType = MediaType.parse("multipart/form-data");

    /**
     * Clears the media type field that every request in this class reads.
     */
    public void onDestroy() {
        this.mMediaType=null;
    }

    @Override
    public Observable<DetailResponse> getDetail(String id) {
        RequestBody requestBody = RequestBody.create(id, mMediaType);
        return RetrofitUtils.getRetrofit().create(Api.class).getSoureDataDetail(SPUtil.get("TOKEN", String.class), requestBody);
    }

    @Override
    public Observable<StringResponse> getOriginalSign(String userId) {
        RequestBody requestBody = RequestBody.create(userId, mMediaType);
        return RetrofitUtils.getRetrofit().create(Api.class).getOriginalSign(SPUtil.get("TOKEN", String.class), requestBody);
    }

    @Override
    public Observable<BaseResponse> signSourceData(String tableName, String signStr) {
        RequestBody requestBody = RequestBody.create(tableName, mMediaType);
        RequestBody signBody = RequestBody.create(signStr, mMediaType);

        return RetrofitUtils.getRetrofit().create(Api.class).signSoureData(SPUtil.get("TOKEN", String.class), requestBody,signBody);
    }

    @Override
    public Observable<BaseResponse> cancelSourceData(String id) {
        // Like the detail lookup, cancelling sends just the id as a single form part.
        RequestBody requestBody = RequestBody.create(id, mMediaType);
        return RetrofitUtils.getRetrofit().create(Api.class).cancelSourceData(SPUtil.get("TOKEN", String.class), requestBody);
    }
}
