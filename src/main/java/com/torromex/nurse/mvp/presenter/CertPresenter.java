/*
 * Connects the certificate view to CertModel and the DunService SDK. Each public method starts one
 * request on the IO scheduler, delivers its result on the Android main thread to the matching view
 * callback, and sends failures to mErrorHander. Each subscription is handed to addDisposable. The
 * constructor passes the view and a new CertModel to inject, and the methods then reach them
 * through mIView and mIModel. doUpdateAgree first reads a certificate serial number from the SDK
 * and only then calls the server.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mvp.BasePresenter;
import cn.com.torromex.util.LogUtils;

import com.torromex.nurse.mvp.contract.ICertContract;
import com.torromex.nurse.mvp.model.CertModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;

public class CertPresenter extends BasePresenter<ICertContract.ICertView, ICertContract.ICertModel> {

    public CertPresenter(ICertContract.ICertView view) {
        inject(view, new CertModel());
    }

    public void queryCert() {
        // doOnSubscribe sits below subscribeOn, so checkNetworkConsumer runs on the thread that
        // calls queryCert, before the request moves to the IO scheduler.
        Disposable disposable = mIModel.doQueryCert()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> {
                    mIView.doQueryCertResult(response);
                }), mErrorHander);
        addDisposable(disposable);
    }

    public void applyCert(String name, String idCard, String phone, boolean isfireUpgrade, String hospitalInfoId) {
        // isfireUpgrade and hospitalInfoId go to the model unchanged. doFinally calls
        // safeDissLoading after success, error or disposal, so the loading step started by
        // loadConsumer is closed on every outcome.
        Disposable disposable = mIModel.doApplyCert(name, idCard, phone, isfireUpgrade, hospitalInfoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                })
                .subscribe(safeOnNext(response -> {
                    mIView.doApplyCertResult(response);
                }), mErrorHander);
        addDisposable(disposable);
    }

    public void replaceCert(String phone, String name, String idCard, String certificateId, String oldTransactionId) {
        // The parameter order differs from applyCert: phone comes first here. Callers must match
        // this order, because every argument is a String and a swapped argument still compiles.
        Disposable disposable = mIModel.doReplaceCert(phone, name, idCard, certificateId, oldTransactionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                })
                .subscribe(safeOnNext(response -> {
                    mIView.doReplaceCertResult(response);
                }), mErrorHander);
        addDisposable(disposable);
    }

    public void doCertOk(String applyId) {
        // doCertOk follows the queryCert pattern, a network check with no loading step, and sends
        // only applyId.
        Disposable disposable = mIModel.doCertOk(applyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> {
                    mIView.doCertOkResult(response);
                }), mErrorHander);
        addDisposable(disposable);
    }

    public void doUpdateAgree(String id, String userName, String operationType) {
        // The create block runs on the main thread because the subscribeOn(mainThread()) nearest
        // the source takes precedence over the later subscribeOn(io()). The SDK callback either
        // emits the serial number once and completes, or fails with errMsg wrapped in a Throwable.
        Disposable disposable = Observable.create((ObservableEmitter<String> emitter) -> {
            DunService.getInstance().getCertInfoDetailWithUsername(userName, SCCACertAlgType.SM2(), new ICertListReturnListener() {
                @Override
                public void onSuccess(CertBaseDataBean result) {
                    LogUtils.info("证书序列号:" + result.cert.seriealNum);
                    emitter.onNext(result.cert.seriealNum);
                    emitter.onComplete();
                }

                @Override
                public void onError(String errMsg) {
                    emitter.onError(new Throwable(errMsg));
                }
            });
        }).subscribeOn(AndroidSchedulers.mainThread())
                .flatMap((Function<String, Observable<BaseResponse>>) serialNum -> {
                    // The inner subscribeOn moves the server request off whichever thread
                    // delivered the serial number.
                    return mIModel.doUpdateAgree(id, serialNum, operationType)
                            .subscribeOn(Schedulers.io());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(response -> {

                }, mErrorHander);
        addDisposable(disposable);
    }
}
