/*
 * Loads protocol text from the server either by protocol id or by nurse number. Both lookups
 * report through the same getProtocolResult callback, so the callback alone doesn't tell the view
 * which lookup answered. Each request runs on the io scheduler and is observed on the main thread,
 * with loadConsumer called at subscription and safeDissLoading in doFinally.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IProtocolContract;
import com.torromex.nurse.mvp.model.ProtocolModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ProtocolPresenter extends BasePresenter<IProtocolContract.IProtocolView, IProtocolContract.IProtocolModel> {

    public ProtocolPresenter(IProtocolContract.IProtocolView iProtocolView) {
        inject(iProtocolView, new ProtocolModel());
    }

    /**
     * protocolId goes to the model unchanged; safeDissLoading runs after success, error or
     * disposal, so the loading call made at subscription is always followed by it.
     */
    public void getCommonProtocol(String protocolId) {
        addDisposable(
                mIModel.getCommonProtocol(protocolId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> safeDissLoading())
                .subscribe(
                        safeOnNext(response -> mIView.getProtocolResult(response)),
                        mErrorHander
                )
        );
    }


    /**
     * Shares getProtocolResult with getCommonProtocol; if both are in flight, the view handles
     * whichever answer arrives last after the other.
     */
    public void getNurseProtocol(String nurseNo) {
        addDisposable(
                mIModel.getNurseProtocol(nurseNo)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(loadConsumer())
                        .doFinally(() -> safeDissLoading())
                        .subscribe(
                                safeOnNext(response -> mIView.getProtocolResult(response)),
                                mErrorHander
                        )
        );
    }
}
