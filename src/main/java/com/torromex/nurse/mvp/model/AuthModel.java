/*
 * Builds the authorization screen's face-recognition requests. Each method wraps its string
 * arguments as multipart form parts, reads the token from SPUtil and returns the Observable from a
 * new Retrofit Api proxy. The caller does the subscribing.
 */
package com.torromex.nurse.mvp.model;

import com.torromex.nurse.http.RetrofitUtils.Api;
import com.torromex.nurse.http.RetrofitUtils;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.FaceParamResponse;
import com.torromex.nurse.mvp.contract.IAuthContract;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * <pre>
 *     desc   : 授权页面Model
 * </pre>
 */
public class AuthModel implements IAuthContract.IAuthModel {

    /**
     * Media type applied to every part built in this class. onDestroy leaves it in place.
     */
    MediaType mMediaType = MediaType.parse("multipart/form-data");

    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<FaceParamResponse> getFaceParam(String id, String path) {
        // The id and path become two separate parts, passed to the Api in that order.
        RequestBody bodyId = RequestBody.create(mMediaType, id);
        RequestBody bodyPath = RequestBody.create(mMediaType, path);
        // The token is read on every call, so a token saved later is used by the next request.
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .getFaceParam(SPUtil.get("TOKEN", String.class), bodyId, bodyPath);
    }

    @Override
    public Observable<BaseResponse> getFaceResult(String faceResult, String path) {
        // The face result text and the path go as two parts, in the same order as the Api
        // parameters.
        RequestBody bodyFaceResult = RequestBody.create(mMediaType, faceResult);
        RequestBody bodyPath = RequestBody.create(mMediaType, path);
        return RetrofitUtils.getRetrofit()
                .create(Api.class)
                .getFaceResult(SPUtil.get("TOKEN", String.class), bodyFaceResult, bodyPath);
    }
}
