/*
 * Loads a protocol text by type and saves the user's agreement to it, sending the signature image,
 * device ID and protocol identifiers with the stored token. The protocol lookup sends no token.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.CertAgreeResponse;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.mvp.contract.ICertAgreeContract;

import io.reactivex.rxjava3.core.Observable;

public class CertAgreeModel implements ICertAgreeContract.ICertAgreeModel {

    @Override
    public void onDestroy() {

    }

    @Override
    public Observable<ProtocolResponse> getNurseProtocol(String protocolType) {
        return RetrofitUtils.getRetrofit().create(Api.class).getNurseProtocol(protocolType);
    }

    @Override
    public Observable<CertAgreeResponse> doSaveAgree(String idType, String signImg, String deviceId, String isLatest, String protocalId, String vodVersion) {
        // All six arguments are forwarded as strings in the same order, with no checks here.
        return RetrofitUtils.getRetrofit().create(Api.class).doSaveAgree(SPUtil.get("TOKEN", String.class), idType, signImg, deviceId, isLatest, protocalId, vodVersion);
    }
}
