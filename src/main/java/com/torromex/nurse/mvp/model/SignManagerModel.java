/*
 * Builds the signature management requests: add, cancel, fetch and set as default, each keyed by
 * signId. Every value is wrapped as a multipart form part with the shared media type. The token is
 * read from SPUtil on each call, and the Retrofit Observable is returned unsubscribed. onDestroy
 * clears the media type.
 */
package com.torromex.nurse.mvp.model;

import com.torromex.nurse.http.RetrofitUtils.Api;
import com.torromex.nurse.http.RetrofitUtils;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.SignatureResponse;
import com.torromex.nurse.mvp.contract.ISignManagerContract;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * <pre>
 *     desc   : 签名管理Model
 * </pre>
 */
public class SignManagerModel implements ISignManagerContract.ISignManagerModel {

    /**
     * Multipart form media type for every part in this model.
     */
    MediaType mMediaType = MediaType.parse("multipart/form-data");

    @Override
    public void onDestroy() {
        mMediaType = null;
    }

    @Override
    public Observable<BaseResponse> addSign(String signNickName, String signImage, int setDefault, String signId) {
        // The four parts are built in the same order as doAddSign's parameters: nickname, image,
        // default flag, signId.
        RequestBody bodySignNickName = RequestBody.create(mMediaType, signNickName);
        RequestBody bodySignImage = RequestBody.create(mMediaType, signImage);
        // The int is sent as its decimal text, so a setDefault of 1 becomes the part "1".
        RequestBody bodySetDefault = RequestBody.create(mMediaType, String.valueOf(setDefault));
        RequestBody bodySignId = RequestBody.create(mMediaType, signId);
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .doAddSign(SPUtil.get("TOKEN", String.class), bodySignNickName, bodySignImage, bodySetDefault, bodySignId);
    }

    @Override
    public Observable<BaseResponse> cancelSign(String signId) {
        // Cancelling sends only the signId part with the token.
        RequestBody body = RequestBody.create(mMediaType, signId);
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .doCancelSign(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public Observable<SignatureResponse> getSign(String signId) {
        // A fetch by signId, answered with a SignatureResponse rather than a BaseResponse.
        RequestBody body = RequestBody.create(mMediaType, signId);
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .getSign(SPUtil.get("TOKEN", String.class), body);
    }

    @Override
    public Observable<BaseResponse> setDefaultSign(String signId) {
        // Setting the default also sends just the signId, with no flag value.
        RequestBody body = RequestBody.create(mMediaType, signId);
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .setDeaultSign(SPUtil.get("TOKEN", String.class), body);
    }
}
