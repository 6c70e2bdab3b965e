package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IAuthFContract;
import com.torromex.nurse.mvp.model.AuthFModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Presenter for the authorization overview; every call checks the network on subscribe and shows
 * no loading dialog.
 */
public class AuthFPresenter extends BasePresenter<IAuthFContract.IAuthFView, IAuthFContract.IAuthFModel> {

    public AuthFPresenter(IAuthFContract.IAuthFView view) {
        inject(view, new AuthFModel());
    }

    public void getAuthRUser() {
        addDisposable(mIModel.getAuthRUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.getAuthRUserResult(response)), mErrorHander));
    }

    /**
     * startTime and endTime are passed to the model unchanged, so their format is whatever the
     * model and server expect.
     */
    public void getAuthRData(String startTime, String endTime, int status, int type) {
        addDisposable(mIModel.getAuthRData(startTime, endTime, status, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.getAuthRDataResult(response)), mErrorHander));
    }

    public void getAuthIData() {
        addDisposable(mIModel.getAuthIData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.getAuthIDataResult(response)), mErrorHander));
    }

    /**
     * The result reaches the view only through safeOnNext; failures go to the shared mErrorHander.
     */
    public void doTerminateAuth(String authRId) {
        addDisposable(mIModel.doTerminateAuth(authRId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.doTerminateAuthResult(response)), mErrorHander));
    }
}
