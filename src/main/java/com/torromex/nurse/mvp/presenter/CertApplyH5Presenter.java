/*
 * Presenter for the certificate application page: it fetches the page URL for a certificate or a
 * cloud certificate and queries the application result by applyId and activeCode. Each request
 * runs on io, is observed on the main thread and is registered with addDisposable before the view
 * callback is called.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.ICertApplyH5Contract;
import com.torromex.nurse.mvp.model.CertApplyH5Model;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CertApplyH5Presenter extends BasePresenter<ICertApplyH5Contract.ICertApplyH5View, ICertApplyH5Contract.ICertApplyH5Model> {

    public CertApplyH5Presenter(ICertApplyH5Contract.ICertApplyH5View iView) {
        this.inject(iView, new CertApplyH5Model());
    }

    /**
     * 获取申请数字证书h5的URL
     */
    public void getApplyCertUrl(){
        addDisposable(mIModel.fetchCertPageUrl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(response-> mIView.fetchCertPageUrlResult(response)), mErrorHander));
    }

    /**
     * 获取申请结果
     */
    public void getApplyCertResult(String applyId, String activeCode){
        // Unlike the two URL requests, this one uses checkNetworkConsumer at subscription and has
        // no doFinally step, so no safeDissLoading call follows it.
        addDisposable(mIModel.fetchCertResult(applyId, activeCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response-> mIView.fetchCertResult(response)), mErrorHander));
    }

    /**
     * 获取申请数字证书h5的URL-云证书
     */
    public void getApplyCloudCertUrl(){
        // Shares fetchCertPageUrlResult with getApplyCertUrl, so the view handles both kinds of
        // URL response in one callback.
        addDisposable(mIModel.fetchCloudCertPageUrl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(safeOnNext(response-> mIView.fetchCertPageUrlResult(response)), mErrorHander));
    }
}
