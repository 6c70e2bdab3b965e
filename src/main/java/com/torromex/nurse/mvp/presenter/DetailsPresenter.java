/*
 * Loads a document's details and its signature original, signs it, or cancels the request. The
 * calls go through the model on the io scheduler and deliver to the view on the main thread. Each
 * pipeline checks connectivity when subscribed, routes errors to mErrorHander, and clears the
 * shared mRxDispos in doFinally. Only signing shows and dismisses a loading message; the other
 * three run without one.
 */
package com.torromex.nurse.mvp.presenter;

import com.torromex.nurse.mvp.base.BasePresenter;
import com.torromex.nurse.mvp.contract.IDetailsContract;
import com.torromex.nurse.mvp.model.DetailsModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Creates its own DetailsModel, so callers provide only the view.
 */
public class DetailsPresenter extends BasePresenter<IDetailsContract.IDetailsView, IDetailsContract.IDetailsModel> {


    public DetailsPresenter(IDetailsContract.IDetailsView view) {
        inject(view, new DetailsModel());
    }

    /**
     * 获取文件详情
     * @param id
     */
    public void getDetail(String id){
        // Returns without a request or callback when no model is present. All four methods share
        // this guard.
        if (mIModel == null) return;
        mRxDispos = mIModel.getDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // Throwing here sends "网络异常" to mErrorHander before any request is made.
                    if (!isNetworkConnected()){
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    // Nothing is shown during this load, so doFinally only resets the shared
                    // disposable.
                    mRxDispos = null;
                })
                .subscribe(detailResponse -> {
                    if (mIView != null) mIView.getDetailResult(detailResponse);
                }, mErrorHander);
    }

    /***
     * 获取签名原文
     * @param id
     */
    public void getOriginalSign(String id){
        if (mIModel == null) return;
        mRxDispos = mIModel.getOriginalSign(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()){
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                })
                .subscribe(stringResponse -> {
                    // The view receives the whole response and decides how to use the original
                    // text.
                    if (mIView != null) mIView.getOriginalSignResult(stringResponse);
                }, mErrorHander);
    }

    /**
     * 签收文件
     * @param id
     * @param sign_value
     */
    public void signSourceData(String id, String sign_value){
        if (mIModel == null) return;

        mRxDispos = mIModel.signSourceData(id, sign_value)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()){
                        throw new Exception("网络异常");
                    }

                    // The loading message shown here is the one doFinally dismisses, whether
                    // signing succeeds, fails or is disposed.
                    mIView.showLoading(false, "正在签署...");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    if (mIView != null) mIView.dissLoading();
                })
                .subscribe(baseResponse -> {
                    // The result goes to the view whole, so checking for success is left to the
                    // view.
                    if (mIView != null) mIView.signSourceDataResult(baseResponse);
                }, mErrorHander);
    }

    /***
     * 撤销申请
     * @param id
     */
    public void cancelSourceData(String id){
        if (mIModel == null) return;
        mRxDispos = mIModel.cancelSourceData(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()){
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;

                })
                .subscribe(baseResponse -> {
                    // Cancelling shows no loading message and reports the raw response to the
                    // view.
                    if (mIView != null) mIView.cancelSourceDataResult(baseResponse);
                }, mErrorHander);
    }
}
