/*
 * Presenter for managing stored signatures. Through SignManagerModel it adds a signature, cancels
 * one, fetches one and marks one as default. Every call subscribes on the IO scheduler, delivers
 * on the main thread and keeps its subscription in mRxDispos until it finishes. Each forwards its
 * response to the view's matching result callback, with errors going to mErrorHander. Only addSign
 * and cancelSign drive a loading indicator; getSign and setDefaultSign run without one.
 */
package com.torromex.nurse.mvp.presenter;

import com.torromex.nurse.mvp.base.BasePresenter;
import com.torromex.nurse.mvp.contract.ISignManagerContract;
import com.torromex.nurse.mvp.model.SignManagerModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SignManagerPresenter extends BasePresenter<ISignManagerContract.ISignManagerView, ISignManagerContract.ISignManagerModel> {

    public SignManagerPresenter(ISignManagerContract.ISignManagerView iView) {
        inject(iView, new SignManagerModel());
    }

    /**
     * Sends sn, jsonResult, signType and pin to the model's addSign, and returns without starting
     * any request when no model is bound.
     */
    public void addSign(String sn, String jsonResult, int signType, String pin) {
        if (mIModel == null) {
            return;
        }
        mRxDispos = mIModel
                .addSign(sn, jsonResult, signType, pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    if (mIView != null) {
                        mIView.showLoading(false, "上传签章...");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    if (mIView != null) {
                        mIView.dissLoading();
                    }
                })
                .subscribe(response -> {
                    if (mIView != null) {
                        mIView.addSignResult(response);
                    }
                }, mErrorHander);
    }


    /**
     * 取消签名
     */
    public void cancelSign(String signId) {
        mRxDispos = mIModel
                .cancelSign(signId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    mIView.showLoading(false, "删除签名中...");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    mIView.dissLoading();
                })
                .subscribe(response -> {
                    if (mIView != null) {
                        mIView.cancelSignResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * 获取签名
     */
    public void getSign(String signId) {
        mRxDispos = mIModel
                .getSign(signId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (mIView != null) {
                        mIView.getSignResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * Asks the model to make signId the default signature and passes the response to
     * setDefaultSignResult, with no loader shown.
     */
    public void setDefaultSign(String signId) {
        mRxDispos = mIModel
                .setDefaultSign(signId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(response -> {
                    if (mIView != null) {
                        mIView.setDefaultSignResult(response);
                    }
                }, mErrorHander);
    }
}
