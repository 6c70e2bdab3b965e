/*
 * Presenter for a face-sign settings screen, each method mapping one FaceModel call to one view
 * callback. Requests run on the io scheduler and deliver on the Android main thread. The disable,
 * enable, protocol, nonce and cert-status calls apply only checkNetworkConsumer, while
 * getCertSignUrl and getCertSign also bracket the request with loadConsumer and safeDissLoading.
 * Two protocol texts are fetched together and joined before the view sees them.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IFaceContract;
import com.torromex.nurse.mvp.model.FaceModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class FacePresenter extends BasePresenter<IFaceContract.IFaceView, IFaceContract.IFaceModel> {

    public FacePresenter(IFaceContract.IFaceView view) {
        super();
        inject(view,new FaceModel());
    }

    /**
     * Disabling needs only the certificate id; the raw response goes straight to
     * disableFaceResult.
     */
    public void disableFace(String certId) {
        addDisposable(mIModel.disableFace(certId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.disableFaceResult(response)), mErrorHander));
    }

    /**
     * certId, certSN and certPem are forwarded to the model as given, and enableFaceResult
     * receives the raw response.
     */
    public void enableFace(String certId, String certSN, String certPem) {
        addDisposable(mIModel.enableFace(certId, certSN, certPem)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.enableFaceResult(response)), mErrorHander));
    }

    public void getNurseProtocol() {
        // zip emits once both protocol requests have answered, placing the content of the "8"
        // request before that of the "5" request with no separator. If either request fails, the
        // whole call ends in mErrorHander and the view receives no text.
        addDisposable(Observable.zip(mIModel.getNurseProtocol("8"), mIModel.getNurseProtocol("5"),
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
     * Unlike getCertSign, this call sends a certId along with signType.
     */
    public void getCertSignUrl(String certId, int signType) {
        addDisposable(mIModel.getCertSignUrl(certId,signType)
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
