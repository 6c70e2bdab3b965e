/*
 * Declares a model that logs in with a phone and PIN code and sends an SMS of a given type, each
 * as an RxJava Observable, and a view with a callback for each result.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.LoginResponse;

import io.reactivex.rxjava3.core.Observable;

public interface ILoginContract extends IContract {

    interface ILoginModel extends IModel {

        Observable<LoginResponse> doLogin(String userPhone, String pinCode);

        Observable<BaseResponse> doSendSms(String userPhone, String type);

    }

    interface ILoginView extends IView {

        void doLoginResult(LoginResponse response);

        void doSendSmsResult(BaseResponse response);

    }

}
