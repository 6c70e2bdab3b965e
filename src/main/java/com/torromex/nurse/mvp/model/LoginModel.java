/*
 * Network calls for the login screen: requesting an SMS code for a phone number and smsType, and
 * logging in with a phone and code. Unlike the other models, neither call reads the TOKEN value,
 * so neither depends on a stored token. Results arrive as cold Observables from the shared
 * Retrofit Api service.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.http.response.BaseResponse;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.LoginResponse;
import com.torromex.nurse.mvp.contract.ILoginContract;

import io.reactivex.rxjava3.core.Observable;

public class LoginModel implements ILoginContract.ILoginModel{
    @Override
    public Observable<BaseResponse> doSendSms(String phone, String smsType) {
        return RetrofitUtils.getRetrofit().create(Api.class).doSendSMS(phone,smsType);
    }

    @Override
    public Observable<LoginResponse> doLogin(String phone, String code) {
        return RetrofitUtils.getRetrofit().create(Api.class).doLogin(phone,code);
    }

    @Override
    public void onDestroy() {

    }
}
