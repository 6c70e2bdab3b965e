/*
 * Fetches the common and the nurse protocol texts for a given version through the model and hands
 * either result to the same view callback, getProtocolResult. Both requests run the call on the io
 * scheduler and deliver results on the main thread. Both check the network and show a loading
 * indicator at subscription, and in doFinally they clear mRxDispos and dismiss the loading.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.util.DeviceUtil;

import com.torromex.nurse.mvp.contract.IProtoContract;
import com.torromex.nurse.mvp.model.ProtoModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ProtoPresenter extends TokenPresenter<IProtoContract.IProtoView, IProtoContract.IProtoModel>{
    public ProtoPresenter(IProtoContract.IProtoView view) {
        inject(view, new ProtoModel());
    }

    public void getCommonProtocol(String version){
        // With no model the call returns at once, with no loading shown and no view callback.
        if(mIModel == null) return;
        mRxDispos = mIModel.getCommonProtocol(version)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    if(mIView != null) mIView.showLoading(true, "下载协议中...");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    if(mIView != null) mIView.dissLoading();
                })
                .subscribe(res -> {
                    if(mIView != null) mIView.getProtocolResult(res);
                }, mErrorHander);
    }

    /**
     * Same flow as getCommonProtocol except for the model call, and it uses the same callback, so
     * the view cannot tell the two results apart by callback.
     */
    public void getNurseProtocol(String version){
        if(mIModel == null) return;
        mRxDispos = mIModel.getNurseProtocol(version)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    if(mIView != null) mIView.showLoading(true, "下载协议中...");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    if(mIView != null) mIView.dissLoading();
                })
                .subscribe(res -> {
                    if(mIView != null) mIView.getProtocolResult(res);
                }, mErrorHander);
    }
}
