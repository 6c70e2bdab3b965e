/*
 * Drives the consent details screen: it builds per-page preview image URLs and runs three model
 * requests (sign data, signing with a PIN, inform detail), and each result goes back to the view.
 * Each request is built the same way: the work runs on a new thread and results arrive on the
 * Android main thread. A missing network fails the subscription before the call. The inherited
 * mRxDispos holds the live subscription until doFinally clears it, and errors go to the inherited
 * mErrorHander.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.util.DeviceUtil;

import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.PreViewImage;
import com.torromex.nurse.mvp.contract.IConsentDetailsContract;
import com.torromex.nurse.mvp.model.ConsentDetailsModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ConsentDetailsPresenter extends TokenPresenter<IConsentDetailsContract.IConsentDetailsView, IConsentDetailsContract.IConsentDetailsModel>{
    public ConsentDetailsPresenter(IConsentDetailsContract.IConsentDetailsView view) {
        inject(view, new ConsentDetailsModel());
    }
    /**
     * Returns one preview entry per page, numbered from 1 to size. The page number fills the
     * second URL placeholder and is also the entry's index. For size 3 it gives pages 1, 2 and 3;
     * a size of 0 or less gives an empty list.
     */
    public List<PreViewImage> createImage(int size, String consentUid, String token) {
        String url = Config.DOMAIN;
        // Adds a slash only when the domain lacks one, so exactly one slash joins the domain and
        // the API path.
        if(!url.endsWith("/")) url += "/";
        url += "api/nurse/inform/preview/%s/%s?token=%s";
        List<PreViewImage> list = new ArrayList<>();
        for (int j = 1; j <= size; j++) {
            String path = String.format(url, consentUid, j, token);

            PreViewImage previewImage = PreViewImage.builder()
                    .path(path)
                    .index(j)
                    .build();
            list.add(previewImage);
        }
        return list;
    }

    public void getConsentSign(String tradeCode, String patientName) {
        if(mIModel == null) return;
        mRxDispos = mIModel.getConsentSign(tradeCode, patientName)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // Throwing here fails the subscription, so the error consumer gets the
                    // exception and the model request is not sent.
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    if(mIView != null) mIView.dissLoading();
                })
                .subscribe(res -> {
                    if(mIView != null) mIView.getConsentSignResult(res);
                }, mErrorHander);
    }

    public void doConsentSign(String consentUid, String pin){
        mRxDispos = mIModel.doConsentSign(consentUid, pin)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    if(mIView != null) mIView.dissLoading();
                })
                .subscribe(res -> {
                    if(mIView != null) mIView.doConsentSignResult(res);
                }, mErrorHander);
    }

    /**
     * Unlike the other two requests, its doFinally clears the subscription but leaves the loading
     * indicator as it is.
     */
    public void signDetailInfo(String consentUid) {
        mRxDispos = mIModel.getInformDetailInfo(consentUid)
                .subscribeOn(Schedulers.newThread())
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
                    if(mIView != null) mIView.doSignDetailResult(res);
                }, mErrorHander);
    }
}
