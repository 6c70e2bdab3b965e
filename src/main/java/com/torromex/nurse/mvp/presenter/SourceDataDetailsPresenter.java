/*
 * Handles one source-data session identified by sessionCode: fetching its details and its original
 * sign data, signing it with a PIN, and cancelling it. Each method returns at once when no model
 * is set. Each runs its call on the io scheduler, delivers to its own view callback on the main
 * thread, fails early when offline and clears mRxDispos in doFinally. Only signSourceData shows
 * and dismisses a loading indicator; the other three leave it alone.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.util.DeviceUtil;

import com.torromex.nurse.mvp.contract.ISourceDataDetailsContract;
import com.torromex.nurse.mvp.model.SourceDataDetailsModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SourceDataDetailsPresenter extends TokenPresenter<ISourceDataDetailsContract.ISourceDataDetailsView, ISourceDataDetailsContract.ISourceDataDetailsModel>{
    public SourceDataDetailsPresenter(ISourceDataDetailsContract.ISourceDataDetailsView view) {
        inject(view, new SourceDataDetailsModel());
    }

    public void getDetail(String sessionCode) {
        if(mIModel == null) return;
        // mRxDispos holds only the latest subscription started here, and whichever request
        // finishes first sets it to null.
        mRxDispos = mIModel.getDetail(sessionCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(res -> {
                    if(mIView != null) mIView.getDetailResult(res);
                }, mErrorHander);
    }

    /**
     * Requests the original sign data for the session and, like getDetail, runs without a loading
     * indicator.
     */
    public void getOriginalSign(String sessionCode){
        if(mIModel == null) return;
        mRxDispos = mIModel.getOriginalSign(sessionCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(res -> {
                    if(mIView != null) mIView.getOriginalSignResult(res);
                }, mErrorHander);

    }

    /**
     * The PIN goes to the model as given. The loading text appears only after the network check
     * passes, and doFinally dismisses it on success, error or disposal.
     */
    public void signSourceData(String sessionCode, String pin){
        if(mIModel == null) return;
        mRxDispos = mIModel.signSourceData(sessionCode, pin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    if(mIView != null) mIView.showLoading(false, "正在签署...");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    if(mIView != null) mIView.dissLoading();
                })
                .subscribe(res -> {
                    if(mIView != null) mIView.signSourceDataResult(res);
                }, mErrorHander);
    }

    /**
     * Reports through cancelSourceDataResult and shows no loading indicator.
     */
    public void cancelSourceData(String sessionCode){
        if(mIModel == null) return;
        mRxDispos = mIModel.cancelSourceData(sessionCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(res -> {
                    if(mIView != null) mIView.cancelSourceDataResult(res);
                }, mErrorHander);
    }
}
