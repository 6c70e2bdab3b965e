/*
 * Declares a model whose finger login takes a user phone and PIN code and emits a LoginResponse as
 * an RxJava Observable, and a view that receives it.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.LoginResponse;

import io.reactivex.rxjava3.core.Observable;

public interface IFingerLoginContract extends IContract {

    interface IFingerLoginModel extends IModel {

        Observable<LoginResponse> doFingerLogin(String userPhone, String pinCode);

    }

    interface IFingerLoginView extends IView {

        void doFingerLoginResult(LoginResponse response);


    }

}
