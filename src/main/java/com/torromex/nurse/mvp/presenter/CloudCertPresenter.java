/*
 * Connects the cloud certificate view to CloudCertModel. Query and apply requests run on IO, and
 * their results are posted on the main thread to the matching view callbacks. Applying shows a
 * loading step through loadConsumer and dismisses it in doFinally, while querying and
 * doUpdateAgree only run checkNetworkConsumer. Here doUpdateAgree takes the serial number as an
 * argument instead of reading it from an SDK.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.ICloudCertContract;
import com.torromex.nurse.mvp.model.CloudCertModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CloudCertPresenter extends BasePresenter<ICloudCertContract.ICloudCertView, ICloudCertContract.ICloudCertModel> {

    public CloudCertPresenter(ICloudCertContract.ICloudCertView view) {
        inject(view, new CloudCertModel());
    }

    public void queryCloudCert() {
        Disposable disposable = mIModel.doQueryCloudCert()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> {
                    mIView.doQueryCloudCertResult(response);
                }), mErrorHander);
        addDisposable(disposable);
    }

    public void applyCloudCert() {
        Disposable disposable = mIModel.doApplyCloudCert()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                })
                .subscribe(safeOnNext(response -> {
                    mIView.doApplyCloudCertResult(response);
                }), mErrorHander);
        addDisposable(disposable);
    }

    public void doUpdateAgree(String id, String certSerialNo, String operationType) {
        Disposable disposable = mIModel.doUpdateAgree(id, certSerialNo, operationType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(response -> {

                }, mErrorHander);
        addDisposable(disposable);
    }
}
