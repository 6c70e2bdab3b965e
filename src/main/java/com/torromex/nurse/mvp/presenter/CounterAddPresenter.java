/*
 * Fetches the counter person list for a flowId on IO and passes the response to
 * getCounterPersonListResult on the main thread. checkNetworkConsumer runs on the calling thread
 * when the subscription starts, failures go to mErrorHander, and the subscription is handed to
 * addDisposable.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.ICounterAddContract;
import com.torromex.nurse.mvp.model.CounterAddModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CounterAddPresenter extends BasePresenter<ICounterAddContract.ICounterAddView, ICounterAddContract.ICounterAddModel> {

    public CounterAddPresenter(ICounterAddContract.ICounterAddView view) {
        inject(view, new CounterAddModel());
    }

    public void getCounterPersonList(String flowId) {
        Disposable disposable = mIModel.getCounterPersonList(flowId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> {
                    mIView.getCounterPersonListResult(response);
                }), mErrorHander);
        addDisposable(disposable);
    }
}
