/*
 * Joins two protocol texts, turns on auto-sign for a nurse in a given mode, and queries
 * certificate status and the password-auth URL and its status. Each answer goes to its own view
 * callback on the Android main thread. Only enableAutoSign calls loadConsumer and safeDissLoading;
 * the other methods run checkNetworkConsumer at subscription. The methods are independent, and
 * none of them starts another.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IScanAutoSignContract;
import com.torromex.nurse.mvp.model.ScanAutoSignModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ScanAutoSignPresenter extends BasePresenter<IScanAutoSignContract.IScanAutoSignView, IScanAutoSignContract.IScanAutoSignModel> {
    
    public ScanAutoSignPresenter(IScanAutoSignContract.IScanAutoSignView iScanAutoSignView) {
        inject(iScanAutoSignView, new ScanAutoSignModel());
    }

    /**
     * zip subscribes to both protocol requests and pairs their responses; for each pair it emits
     * protocol "2"'s content followed by protocol "3"'s content, so contents "A" and "B" give
     * "AB". If either request fails, the joined stream errors into mErrorHander and the view gets
     * no partial text.
     */
    public void getNurseProtocol() {
        addDisposable(
                Observable.zip(mIModel.getNurseProtocol("2"), mIModel.getNurseProtocol("3"), (response1, response2) -> response1.getBody().getProtocolContent() + response2.getBody().getProtocolContent())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(protocol -> mIView.getProtocolResult(protocol)),
                        mErrorHander
                )
        );
    }


    /**
     * nurseNo and mode go to the model unchanged; loadConsumer runs at subscription, and
     * safeDissLoading runs in doFinally after success, error or disposal.
     */
    public void enableAutoSign(String nurseNo,  String mode) {
        addDisposable(
                mIModel.enableAutoSign(nurseNo, mode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(
                        safeOnNext(response -> mIView.enableAutoSignResult(response)),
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

    /**
     * Same chain as getCcPwdAuthUrl; the status reaches the view through queryCcPwdAuthStatus.
     */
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
}
