/*
 * Presenter for the login screen with two calls: request an SMS code for a phone number, then log
 * in with that number and the received code. Both run on io, deliver to their own view callback on
 * the main thread, use loadConsumer on subscribe and safeDissLoading in doFinally, and register
 * their Disposable.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.ILoginContract;
import com.torromex.nurse.mvp.model.LoginModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class LoginPresenter extends BasePresenter<ILoginContract.ILoginView, ILoginContract.ILoginModel> {

    public LoginPresenter(ILoginContract.ILoginView view) {
        inject(view, new LoginModel());
    }

    /**
     * 发送短信
     */
    public void doSendSmsCode(String tel, String type) {
        // type is passed through to the model unchanged; the result goes to doSendSmsResult.
        Disposable disposable = mIModel.doSendSms(tel, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(result -> mIView.doSendSmsResult(result)), mErrorHander);
        addDisposable(disposable);
    }

    /**
     * 登录
     */
    public void doLogin(String tel, String code) {
        // The presenter does not check the phone number or code itself; any rejection arrives
        // through mErrorHander or in the result handed to doLoginResult.
        Disposable disposable = mIModel.doLogin(tel, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(result -> mIView.doLoginResult(result)), mErrorHander);
        addDisposable(disposable);
    }

}
