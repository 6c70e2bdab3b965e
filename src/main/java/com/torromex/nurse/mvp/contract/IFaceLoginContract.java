/*
 * Declares a model whose face login takes a user phone and PIN code and emits a LoginResponse as
 * an RxJava Observable, and a view that receives it.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.LoginResponse;

import io.reactivex.rxjava3.core.Observable;

public interface IFaceLoginContract extends IContract {

    interface IFaceLoginModel extends IModel {

        Observable<LoginResponse> doFaceLogin(String userPhone, String pinCode);

    }

    interface IFaceLoginView extends IView {

        void doFaceLoginResult(LoginResponse response);


    }

}
