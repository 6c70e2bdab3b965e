/*
 * Fetches certificate status, screen counts and a location check for batch signing, each through
 * the model on the IO scheduler, with the response passed to a view callback on the Android main
 * thread. All three attach checkNetworkConsumer at subscription and send errors to mErrorHander.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IBatchSignContract;
import com.torromex.nurse.mvp.model.BatchSignModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class BatchSignPresenter extends BasePresenter<IBatchSignContract.IBatchSignView, IBatchSignContract.IBatchSignModel> {
    public BatchSignPresenter(IBatchSignContract.IBatchSignView view) {
        this.inject(view, new BatchSignModel());
    }

    /**
     * 获取用户证书信息
     */
    public void fetchUserCertStatus(){
        addDisposable(mIModel.fetchUserCertStatus().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> {
                    mIView.fetchUserCertStatusResult(response);
                }), mErrorHander));
    }

    /**D2的界面数量*/
    public void getSummeryData() {
        // Same steps as the summary query in BatchSignDPresenter, but run against the
        // BatchSignModel built in this presenter's constructor.
        addDisposable(mIModel.getSummeryData().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> {
                    mIView.getSummeryData(response);
                }), mErrorHander));
    }

    /**您已前往 XX，请确认是否在护理工作岗位*/
    public void getValidLocation(String location){
        // The location string goes to the model as given; unlike the other two queries, this one
        // also calls safeDissLoading in doFinally when the request ends or is disposed.
        addDisposable(mIModel.getValidLocation(location).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                })
                .subscribe(safeOnNext(response -> {
                    mIView.getValidLocationResult(response);
                }), mErrorHander));
    }

}
