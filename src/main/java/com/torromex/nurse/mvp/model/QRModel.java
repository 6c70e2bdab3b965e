/*
 * Fetches QR data for a user by turning the user id into a multipart form part, sent with the
 * token read from storage under TOKEN on each call.
 */
package com.torromex.nurse.mvp.model;

import com.torromex.nurse.http.RetrofitUtils;

import com.torromex.nurse.http.RetrofitUtils.Api;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.contract.IQRContract;
import cn.com.torromex.util.SPUtil;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class QRModel implements IQRContract.IQRModel {

    MediaType mMediaType = MediaType.parse("multipart/form-data");

    /**
     * Clears the media type that getQrData reads for its request body.
     */
    public void onDestroy() {
        this.mMediaType=null;
    }

    @Override
    public Observable<StringResponse> getQrData(String userId) {
        RequestBody requestBody = RequestBody.create(userId, mMediaType);
        return RetrofitUtils.getRetrofit().create(Api.class).getQrData(SPUtil.get("TOKEN", String.class),requestBody);
    }
}
