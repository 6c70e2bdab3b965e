/*
 * Builds the third-party login binding requests, for the bind and the bind result, from a name and
 * ID card number; neither request sends the stored token.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.FaceParamResponse;
import com.torromex.nurse.http.response.LoginResponse;
import com.torromex.nurse.mvp.contract.IThirdLoginContract;

import io.reactivex.rxjava3.core.Observable;

public class ThirdLoginModel implements IThirdLoginContract.IThirdLoginModel {
    @Override
    public Observable<FaceParamResponse> doLoginBind(String name, String idCard) {
        // The API takes these two in the opposite order
        return RetrofitUtils.getRetrofit().create(Api.class).doLoginBind(idCard, name);
    }

    @Override
    public Observable<LoginResponse> doLoginBindResult(String name, String idCard) {
        // Arguments go in the order received, name then idCard, unlike the swapped order in
        // doLoginBind.
        return RetrofitUtils.getRetrofit().create(Api.class).getLoginBindResult(name, idCard);
    }

    @Override
    public void onDestroy() {

    }
}
