/*
 * Sends the requests of IAuthAddView: protocol text, the authorized user list, adding an
 * authorization, and certificate status and signing. Each method builds one chain from an
 * AuthAddModel call, subscribes on the io scheduler, observes on the Android main thread and
 * passes the result to a matching view callback, with errors going to the shared mErrorHander. The
 * calls are independent, so calling a method again never cancels an earlier request.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IAuthAddContract;
import com.torromex.nurse.mvp.model.AuthAddModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AuthAddPresenter extends BasePresenter<IAuthAddContract.IAuthAddView, IAuthAddContract.IAuthAddModel> {

    public AuthAddPresenter(IAuthAddContract.IAuthAddView view) {
        inject(view, new AuthAddModel());
    }

    public void getNurseProtocol(String userId) {
        addDisposable(mIModel.getNurseProtocol(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.getProtocolResult(response)), mErrorHander));
    }

    /**
     * Unlike the others, the result lambda is not wrapped in safeOnNext. The chain also ends with
     * doFinally(safeDissLoading) even though it starts with checkNetworkConsumer rather than
     * loadConsumer.
     */
    public void getAuthUserList() {
        addDisposable(mIModel.getAuthUserList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .doFinally(this::safeDissLoading)
                .subscribe((response) -> mIView.getAuthUserListResult(response), mErrorHander));
    }

    /**
     * loadConsumer is paired with doFinally(safeDissLoading), and doFinally runs once whether the
     * call completes, fails or is disposed, so the closing step is never skipped. authDay is
     * passed to the model as the String it was given.
     */
    public void doAddAuth(String userId, String phone, String code, String authDay) {
        addDisposable(mIModel.doAddAuth(userId, phone, code, authDay)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(this::safeDissLoading)
                .subscribe(safeOnNext((response -> mIView.doAddAuthResult(response))), mErrorHander));
    }

    public void fetchUserCertStatus() {
        addDisposable(mIModel.fetchUserCertStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.fetchUserCertStatusResult(response)), mErrorHander));
    }

    /**
     * signType comes first here, followed by userId and sourceId, and all three reach the model in
     * that order.
     */
    public void getCertSignUrl(int signType, String userId, String sourceId) {
        addDisposable(mIModel.getCertSignUrl(signType, userId, sourceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(this::safeDissLoading)
                .subscribe(safeOnNext((response) -> mIView.getCertSignUrlResult(response)), mErrorHander));
    }

    public void getCertSign(int signType) {
        addDisposable(mIModel.getCertSign(signType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(this::safeDissLoading)
                .subscribe(safeOnNext((response) -> mIView.getCertSignResult(response)), mErrorHander));
    }

}
