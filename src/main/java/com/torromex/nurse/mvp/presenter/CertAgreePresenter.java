/*
 * Presenter for the certificate agreement screen: it loads a nurse protocol by type and saves the
 * user's agreement together with signature data. Each request runs on an io thread with results
 * observed on the main thread, is registered through addDisposable, and shows loadConsumer at
 * subscription with safeDissLoading in doFinally.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.ICertAgreeContract;
import com.torromex.nurse.mvp.model.CertAgreeModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CertAgreePresenter extends BasePresenter<ICertAgreeContract.ICertAgreeView, ICertAgreeContract.ICertAgreeModel> {

    public CertAgreePresenter(ICertAgreeContract.ICertAgreeView iView) {
        this.inject(iView, new CertAgreeModel());
    }

    /**
     * 获取护士协议
     */
    public void getNurseProtocol(String protocolType) {
        addDisposable(mIModel.getNurseProtocol(protocolType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(response -> mIView.getProtocolResult(response)), mErrorHander));
    }

    /**
     * Passes all six agreement and signature values to the model as given; the response goes to
     * the view's doSaveAgreeResult through safeOnNext, and errors go to mErrorHander.
     */
    public void doSaveAgree(String agreementNo, String serialNumber, String certSignData, String signInfo, String signErrorCode, String signErrorDesc){
        addDisposable(mIModel.doSaveAgree(agreementNo, serialNumber, certSignData, signInfo, signErrorCode, signErrorDesc)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(response -> mIView.doSaveAgreeResult(response)), mErrorHander));
    }
}
