/*
 * Presenter for a fingerprint-sign settings screen, each method mapping one FingerModel call to
 * one view callback. Requests run on the io scheduler and deliver on the Android main thread. The
 * disable, enable, protocol, nonce and cert-status calls apply only checkNetworkConsumer, while
 * getCertSignUrl and getCertSign also bracket the request with loadConsumer and safeDissLoading.
 * Two protocol texts are fetched together and joined before the view sees them.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IFingerContract;
import com.torromex.nurse.mvp.model.FingerModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class FingerPresenter extends BasePresenter<IFingerContract.IFingerView, IFingerContract.IFingerModel> {

    public FingerPresenter(IFingerContract.IFingerView view) {
        super();
        inject(view,new FingerModel());
    }

    /**
     * Disabling needs only the certificate id; the raw response goes straight to
     * disableFingerResult.
     */
    public void disableFinger(String certId) {
        addDisposable(mIModel.disableFinger(certId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.disableFingerResult(response)), mErrorHander));
    }

    /**
     * certId, certSN and certPem are forwarded to the model as given, and enableFingerResult
     * receives the raw response.
     */
    public void enableFinger(String certId, String certSN, String certPem) {
        addDisposable(mIModel.enableFinger(certId, certSN, certPem)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.enableFingerResult(response)), mErrorHander));
    }

    public void getNurseProtocol() {
        // zip emits once both protocol requests have answered, placing the content of the "9"
        // request before that of the "5" request with no separator. If either request fails, the
        // whole call ends in mErrorHander and the view receives no text.
        addDisposable(Observable.zip(mIModel.getNurseProtocol("9"), mIModel.getNurseProtocol("5"),
                        (faceSign, fingerSign) -> faceSign.getBody().getProtocolContent() + fingerSign.getBody().getProtocolContent())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.getProtocolResult(response)), mErrorHander));
    }

    public void getNonce() {
        addDisposable(mIModel.getNonce()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.getNonceResult(response)), mErrorHander));
    }

    public void fetchUserCertStatus() {
        addDisposable(mIModel.fetchUserCertStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.fetchUserCertStatusResult(response)), mErrorHander));
    }

    /**
     * The first argument here is a username, passed with signType to the model exactly as given.
     */
    public void getCertSignUrl(String username, int signType) {
        addDisposable(mIModel.getCertSignUrl(username,signType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(()->safeDissLoading())
                .subscribe(safeOnNext(response -> mIView.getCertSignUrlResult(response)), mErrorHander));
    }

    public void getCertSign(int signType) {
        addDisposable(mIModel.getCertSign(signType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(()->safeDissLoading())
                .subscribe(safeOnNext(response -> mIView.getCertSignResult(response)), mErrorHander));
    }
}
