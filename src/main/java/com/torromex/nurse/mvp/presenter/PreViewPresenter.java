/*
 * Presenter for the document preview screen. It builds the page image URLs locally and runs three
 * network calls through PreViewModel: fetching the consent signature, submitting a remote
 * signature and loading signature details. Each call subscribes on a new thread and delivers on
 * the Android main thread. Each keeps its subscription in the shared mRxDispos field until it
 * ends, passes its result to the matching view callback and sends errors to the inherited
 * mErrorHander. A failed connectivity check throws inside doOnSubscribe, so that request ends in
 * the error handler instead of running.
 */
package com.torromex.nurse.mvp.presenter;

import com.torromex.nurse.entity.Constant;
import com.torromex.nurse.entity.PreViewImage;
import com.torromex.nurse.mvp.base.BasePresenter;
import com.torromex.nurse.mvp.contract.IPreViewContract;
import com.torromex.nurse.mvp.model.PreViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PreViewPresenter extends BasePresenter<IPreViewContract.IPreViewView, IPreViewContract.IPreViewModel> {

    public PreViewPresenter(IPreViewContract.IPreViewView iView) {
        inject(iView, new PreViewModel());

    }

    /**
     * 创建预览图状态
     */
    public List<PreViewImage> createImage(int pages, String id, String token) {
        String temp = Constant.DOMAIN;
        // The slash is appended only when DOMAIN lacks one, so exactly one separator precedes the
        // API path. The three %s slots take id, page number and token, in that order.
        String url = (temp.endsWith("/") ? temp : temp + "/") + "api/nurse/inform/preview/%s/%s?token=%s";
        List<PreViewImage> list = new ArrayList<>();
        // Pages are numbered from 1. For example, pages = 3 yields paths ending in
        // /preview/<id>/1, /2 and /3 with index 1 to 3, while pages of 0 or less returns an empty
        // list.
        for (int i = 1; i <= pages; i++) {
            String path = String.format(url, id, i, token);
            list.add(PreViewImage.builder()
                    .path(path)
                    .index(i)
                    .build());
        }
        return list;
    }

    /**
     * 获取用户签名
     */
    public void getConsentSign(String informId, String selectedId) {
        if (mIModel == null) {
            return;
        }
        mRxDispos = mIModel
                .getConsentSign(informId, selectedId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()) {
                        throw new Exception("网络异常");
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
                        mIView.getConsentSignResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * 远程签名
     */
    public void doConsentSign(String informId, String imgSign) {
        mRxDispos = mIModel
                .doConsentSign(informId, imgSign)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()) {
                        throw new Exception("网络异常");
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
                        mIView.doConsentSignResult(response);
                    }
                }, mErrorHander);
    }

    /**
     * 获取签名详情
     */
    public void signDetailInfo(String informId) {
        mRxDispos = mIModel
                .getInformDetailInfo(informId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> mRxDispos = null)
                .subscribe(
                        res -> mIView.doSignDetailResult(res),
                        mErrorHander);
    }
}
