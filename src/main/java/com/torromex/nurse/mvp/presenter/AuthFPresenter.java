/*
 * Loads authorization lists and data for IAuthFView and ends authorizations, running each request
 * on the io scheduler and posting its result on the Android main thread. getAuthRUser and
 * getAuthIData share mListDisposable, so starting either one cancels whichever of the two is still
 * running. getAuthRData keeps its own handle, so it neither cancels nor is cancelled by those
 * loads. doTerminateAuth keeps no handle, so every call runs on its own.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IAuthFContract;
import com.torromex.nurse.mvp.model.AuthFModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AuthFPresenter extends BasePresenter<IAuthFContract.IAuthFView, IAuthFContract.IAuthFModel> {

    /** The tab load in flight (R users or I data); a new one disposes it, so only the current tab's answers. */
    private Disposable mListDisposable;
    /** The R data page in flight; a new one disposes it, so only the latest type, user and page answers. */
    private Disposable mRDataDisposable;

    public AuthFPresenter(IAuthFContract.IAuthFView view) {
        inject(view, new AuthFModel());
    }

    public void getAuthRUser() {
        // The null check covers the first call. Disposing a request that has already finished has
        // no effect in RxJava, so this is only a real cancel while the previous load is still
        // pending.
        if (mListDisposable != null) {
            mListDisposable.dispose();
        }
        // The assignment runs before addDisposable receives the subscription, so the field always
        // holds the newest load that a later call will cancel.
        addDisposable(mListDisposable = mIModel.getAuthRUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.getAuthRUserResult(response)), mErrorHander));
    }

    public void getAuthRData(String startTime, String endTime, int status, int type) {
        if (mRDataDisposable != null) {
            mRDataDisposable.dispose();
        }
        // The four filter values pass to the model unchanged. A second call with other values
        // disposes the first, so a slow older reply cannot overwrite a newer one in the view.
        addDisposable(mRDataDisposable = mIModel.getAuthRData(startTime, endTime, status, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.getAuthRDataResult(response)), mErrorHander));
    }

    public void getAuthIData() {
        if (mListDisposable != null) {
            mListDisposable.dispose();
        }
        addDisposable(mListDisposable = mIModel.getAuthIData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.getAuthIDataResult(response)), mErrorHander));
    }

    public void doTerminateAuth(String authRId) {
        addDisposable(mIModel.doTerminateAuth(authRId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.doTerminateAuthResult(response)), mErrorHander));
    }
}
