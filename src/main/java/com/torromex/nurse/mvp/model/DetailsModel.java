/*
 * Builds the signature confirmation screen's requests: a record's detail, its original text to
 * sign, signing it and cancelling it. Every method turns its arguments into form parts with the
 * shared mMediaType, reads the token from SPUtil and returns the Retrofit Observable without
 * subscribing. onDestroy clears the media type when the screen goes away.
 */
package com.torromex.nurse.mvp.model;

import com.torromex.nurse.http.RetrofitUtils.Api;
import com.torromex.nurse.http.RetrofitUtils;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.DetailResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.contract.IDetailsContract;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * <pre>
 *     desc   : 签名确认Model
 * </pre>
 */
public class DetailsModel implements IDetailsContract.IDetailsModel {

    /**
     * Multipart form media type used for every part this model creates.
     */
    MediaType mMediaType = MediaType.parse("multipart/form-data");

    @Override
    public void onDestroy() {
        mMediaType = null;
    }

    @Override
    public Observable<DetailResponse> getDetail(String id) {
        // The id is sent as a single form part in the request body.
        RequestBody body = RequestBody.create(mMediaType, id);
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .getSoureDataDetail(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public Observable<StringResponse> getOriginalSign(String id) {
        // The original text is requested by id alone, separately from getDetail.
        RequestBody body = RequestBody.create(mMediaType, id);
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .getOriginalSign(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public Observable<BaseResponse> signSourceData(String id, String signImage) {
        // The id and the signature image are sent as two parts, in the order the Api method lists
        // them.
        RequestBody bodyId = RequestBody.create(mMediaType, id);
        RequestBody bodySignImage = RequestBody.create(mMediaType, signImage);
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .signSoureData(SPUtil.get("TOKEN", String.class), bodyId, bodySignImage);
    }

    @Override
    public Observable<BaseResponse> cancelSourceData(String id) {
        // Cancelling needs only the record id and the stored token.
        RequestBody body = RequestBody.create(mMediaType, id);
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .cancelSourceData(SPUtil.get("TOKEN", String.class), body);
    }
}
