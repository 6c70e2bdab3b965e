/*
 * Fetches protocol text by type. Each method wraps the type string in a multipart form part and
 * posts it through the Retrofit Api, and neither call sends a token.
 */
package com.torromex.nurse.mvp.model;

import com.torromex.nurse.http.RetrofitUtils;

import com.torromex.nurse.http.RetrofitUtils.Api;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.mvp.contract.IProtoContract;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ProtoModel implements IProtoContract.IProtoModel{

    MediaType mMediaType = MediaType.parse("multipart/form-data");

    /**
     * Clears the media type that both requests read for their bodies.
     */
    public void onDestroy() {
        this.mMediaType=null;
    }

    @Override
    public Observable<ProtocolResponse> getNurseProtocol(String type) {
        RequestBody requestBody = RequestBody.create(type,mMediaType);
        return RetrofitUtils.getRetrofit().create(Api.class).getNurseProtocol(requestBody);
    }

    @Override
    public Observable<ProtocolResponse> getCommonProtocol(String type) {
        RequestBody requestBody = RequestBody.create(type,mMediaType);
        return RetrofitUtils.getRetrofit().create(Api.class).getCommonProtocol(requestBody);

    }
}
