/*
 * A single network call for the QR screen: it posts the given QR content with the stored TOKEN
 * value and returns the server's StringResponse as a cold Observable. onDestroy has nothing to
 * release, since no state is held.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.contract.IInformQRContract;

import io.reactivex.rxjava3.core.Observable;

public class InformQRModel implements IInformQRContract.IInformQRModel{
    @Override
    public Observable<StringResponse> getQrData(String data) {
        return RetrofitUtils.getRetrofit().create(Api.class).getQrData(SPUtil.get("TOKEN",String.class),data);
    }

    @Override
    public void onDestroy() {

    }
}
