/*
 * Turns the given content into QR data through the model and returns it to the view through
 * getQrDataResult, making the call on the io scheduler and delivering the result on the main
 * thread.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.util.DeviceUtil;

import com.torromex.nurse.mvp.contract.IQRContract;
import com.torromex.nurse.mvp.model.QRModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class QRPresenter extends TokenPresenter<IQRContract.IQRView, IQRContract.IQRModel>{
    public QRPresenter(IQRContract.IQRView view) {
        inject(view, new QRModel());
    }

    public void getQrData(String content){
        if(mIModel == null) return;
        mRxDispos = mIModel.getQrData(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // An offline device fails the subscription here, before the loading message is
                    // shown and before the request is made.
                    if (!DeviceUtil.isNetworkConnected()) {
                        throw new Exception("网络异常");
                    }
                    if(mIView != null) mIView.showLoading(false, "生成二维码...");
                })
                .doFinally(() -> {
                    mRxDispos = null;
                    if(mIView != null) mIView.dissLoading();
                })
                .subscribe(res -> {
                    if(mIView != null) mIView.getQrDataResult(res);
                }, mErrorHander);
    }
}
