/*
 * Runs a set of independent server queries (auto-sign state in two variants, user certificate
 * status, and a password-auth URL and its status) and hands each answer to a view callback on the
 * Android main thread. Every method builds the same chain: the model call is subscribed on the io
 * scheduler, results are observed on the main thread, checkNetworkConsumer runs when the
 * subscription starts, and the value goes through safeOnNext while errors go to mErrorHander. Each
 * subscription is passed to addDisposable. No method here calls loadConsumer or safeDissLoading,
 * and none of them starts another.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IManageContract;
import com.torromex.nurse.mvp.model.ManageModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ManagePresenter extends BasePresenter<IManageContract.IManageView, IManageContract.IManageModel> {

    /**
     * Passes the view and a new ManageModel to inject; every request method below reads mIModel
     * and mIView.
     */
    public ManagePresenter(IManageContract.IManageView iManageView) {
        inject(iManageView, new ManageModel());
    }

    public void isAutoSign() {
        // doOnSubscribe sits below subscribeOn, so checkNetworkConsumer runs on the thread that
        // calls this method as the subscription starts, before the request moves to io; observeOn
        // then moves the result and any error onto the main thread.
        addDisposable(
                mIModel.isAutoSign()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(response -> mIView.isAutoSignResult(response)),
                        mErrorHander
                )
        );
    }

    /**
     * Same chain as isAutoSign, but it calls the model's isAutoSignV2 and reports to
     * isAutoSignV2Result, so the two answers reach separate view callbacks.
     */
    public void isAutoSignV2() {
        addDisposable(
                mIModel.isAutoSignV2()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(response -> mIView.isAutoSignV2Result(response)),
                        mErrorHander
                )
        );
    }

    public void fetchUserCertStatus() {
        addDisposable(
                mIModel.fetchUserCertStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(response -> mIView.fetchUserCertStatusResult(response)),
                        mErrorHander
                )
        );
    }

    /**
     * Sends the same fetchUserCertStatus model request as the method above and differs only in its
     * callback, fetchUserCertStatusResult1, which lets the view handle this call's answer apart
     * from the other one.
     */
    public void fetchUserCertStatus1() {
        addDisposable(
                mIModel.fetchUserCertStatus()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(checkNetworkConsumer())
                        .subscribe(
                                safeOnNext(response -> mIView.fetchUserCertStatusResult1(response)),
                                mErrorHander
                        )
        );
    }

    public void getCcPwdAuthUrl() {
        addDisposable(
                mIModel.getCcPwdAuthUrl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(response -> mIView.getCcPwdAuthUrlResult(response)),
                        mErrorHander
                )
        );
    }

    public void queryCcPwdAuthStatus() {
        addDisposable(
                mIModel.queryCcPwdAuthStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(response -> mIView.queryCcPwdAuthStatus(response)),
                        mErrorHander
                )
        );
    }

    /**
     * Same request as queryCcPwdAuthStatus; only the view callback differs, queryCcPwdAuthStatus1,
     * so the answer can be routed to a second handler.
     */
    public void queryCcPwdAuthStatus1() {
        addDisposable(
                mIModel.queryCcPwdAuthStatus()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(checkNetworkConsumer())
                        .subscribe(
                                safeOnNext(response -> mIView.queryCcPwdAuthStatus1(response)),
                                mErrorHander
                        )
        );
    }
}
