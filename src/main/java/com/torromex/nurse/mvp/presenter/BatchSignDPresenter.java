/*
 * Loads the lists and counts for a batch-signing screen: two paged queries and a summary query,
 * each run on the IO scheduler and delivered to its view callback on the Android main thread. The
 * paged queries attach loadConsumer and end with safeDissLoading in doFinally; the summary
 * attaches checkNetworkConsumer only. Errors from all three go to mErrorHander.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IBatchSignDContract;
import com.torromex.nurse.mvp.model.BatchSignDModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * D4 批量签名
 */
public class BatchSignDPresenter extends BasePresenter<IBatchSignDContract.IBatchSignDView, IBatchSignDContract.IBatchSignDModel> {
    public BatchSignDPresenter(IBatchSignDContract.IBatchSignDView view) {
        this.inject(view, new BatchSignDModel());
    }

    public void getSourceData(int pageIndex, int pageSize, int signStatus, String keyword, String startTime, int isFilterWithGroup) {
        // Arguments go to the model in the order pageIndex, pageSize, signStatus, keyword,
        // startTime, isFilterWithGroup; getInformData below takes signStatus and keyword first, so
        // callers must not mix up the two orders.
        addDisposable(mIModel.getSourceData(pageIndex, pageSize, signStatus, keyword, startTime, isFilterWithGroup).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                })
                .subscribe(safeOnNext(response -> {
                    mIView.getSourceDataResult(response);
                }), mErrorHander));
    }

    public void getInformData(int signStatus, String keyword, int pageIndex, int pageSize, String startTime, int isFilterWithGroup) {
        addDisposable(mIModel.getInformData(signStatus, keyword, pageIndex, pageSize, startTime, isFilterWithGroup).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                })
                .subscribe(safeOnNext(response -> {
                    mIView.getInformDataResult(response);
                }), mErrorHander));
    }

    public void getSummeryData() {
        // There is no doFinally here, so finishing this query does not call safeDissLoading.
        addDisposable(mIModel.getSummeryData().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> {
                    mIView.getSummeryData(response);
                }), mErrorHander));
    }

}
