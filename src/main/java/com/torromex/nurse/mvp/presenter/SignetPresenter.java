/*
 * Sends signet requests to the model and passes each answer to the view: adding a signet,
 * cancelling one, listing those for a certificate number, setting the default, and querying the
 * user's certificate status. Each call subscribes on the io scheduler, observes on the Android
 * main thread, hands the response to a view callback of the matching name through safeOnNext,
 * sends errors to mErrorHander, and registers the subscription with addDisposable. The two write
 * calls pair loadConsumer with safeDissLoading in doFinally. The three query calls use
 * checkNetworkConsumer and have no finally step.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.ISignetContract;
import com.torromex.nurse.mvp.model.SignetModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SignetPresenter extends BasePresenter<ISignetContract.ISignetView, ISignetContract.ISignetModel> {
    public SignetPresenter(ISignetContract.ISignetView view) {
        // The model is created here and bound with the view, so every request below reads mIModel
        // and mIView from this inject call.
        this.inject(view, new SignetModel());
    }

    public void addSignet(String userName, String certNo, int signetType, String signetVal) {
        // doFinally runs after completion, error or disposal, so safeDissLoading is reached on
        // every path that begins with loadConsumer.
        addDisposable(mIModel.addSignet(userName, certNo, signetType, signetVal)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer(false, ""))
                .doFinally(() -> safeDissLoading())
                .subscribe(
                        safeOnNext(response -> mIView.addSignetResult(response)),
                        mErrorHander));
    }

    public void cancelSignet(String signetId) {
        addDisposable(mIModel.cancelSignet(signetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer(false, ""))
                .doFinally(() -> safeDissLoading())
                .subscribe(
                        safeOnNext(response -> mIView.cancelSignetResult(response)),
                        mErrorHander));
    }

    public void getSignet(String certNo) {
        addDisposable(mIModel.getSignet(certNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(response -> mIView.getSignetResult(response)),
                        mErrorHander));
    }

    public void setDefaultSignet(String signetId) {
        addDisposable(mIModel.setDefaultSignet(signetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(response -> mIView.setDefaultSignetResult(response)),
                        mErrorHander));
    }

    public void fetchUserCertStatus() {
        addDisposable(mIModel.fetchUserCertStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(response -> mIView.fetchUserCertStatusResult(response)),
                        mErrorHander));
    }
}
