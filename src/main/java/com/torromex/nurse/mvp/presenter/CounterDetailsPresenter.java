/*
 * Loads the counter-sign process for a signId, and downloads a sign file into a local cache path
 * whose location is handed to the view. Both pipelines run on IO, report on the main thread and
 * pass their subscription straight to addDisposable.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.FileUtil;

import com.torromex.nurse.mvp.contract.ICounterDetailsContract;
import com.torromex.nurse.mvp.model.CounterDetailsModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CounterDetailsPresenter extends BasePresenter<ICounterDetailsContract.ICounterDetailsView, ICounterDetailsContract.ICounterDetailsModel> {

    public CounterDetailsPresenter(ICounterDetailsContract.ICounterDetailsView view) {
        inject(view, new CounterDetailsModel());
    }

    public void getCounterSignProcess(String signId) {
        addDisposable(mIModel.getCounterSignProcess(signId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> {
                    mIView.getCounterSignProcessResult(response);
                }), mErrorHander));
    }

    public void getSignFile(String url, int type) {
        // map sits upstream of observeOn(mainThread()), so reading the body and writing the file
        // happen before results are moved to the main thread. The whole body is read into one byte
        // array before it is saved.
        addDisposable(mIModel.getSignFile(url).map(responseBody -> {
            // Each download gets a new path from CacheUtil, so repeated downloads of the same url
            // produce separate files.
            String targetPath = CacheUtil.getPdfRandomPath();
            FileUtil.save2File(targetPath, responseBody.bytes());
            return targetPath;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                })
                .subscribe(safeOnNext(path -> mIView.getSignFileResult(path, type)), mErrorHander));
    }
}
