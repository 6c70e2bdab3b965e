/*
 * Declares a login bind with two model calls: doLoginBind takes a name and phone and emits a
 * FaceParamResponse, while doLoginBindResult takes a city and tag and emits the LoginResponse that
 * the view receives. doLoginBind has no view callback.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.FaceParamResponse;
import com.torromex.nurse.http.response.LoginResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * ThirdLogin Contract
 */
public interface IThirdLoginContract extends IContract {

    interface IThirdLoginView extends IView {

        void getLoginBindResult(LoginResponse response);

    }

    interface IThirdLoginModel extends IModel {

        Observable<FaceParamResponse> doLoginBind(String name, String phone);

        Observable<LoginResponse> doLoginBindResult(String city, String tag);
    }

}
