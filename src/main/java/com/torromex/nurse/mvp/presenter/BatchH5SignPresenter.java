/*
 * Requests a batch-signing page link from the model and, once the batch is signed, asks the model
 * for the signing result, passing each response to its view callback on the Android main thread.
 * Both requests run on the IO scheduler behind loadConsumer, with safeDissLoading in doFinally and
 * errors sent to mErrorHander.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IBatchH5SignContract;
import com.torromex.nurse.mvp.model.BatchH5SignModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class BatchH5SignPresenter extends BasePresenter<IBatchH5SignContract.IBatchH5SignView, IBatchH5SignContract.IBatchH5SignModel> {
    public BatchH5SignPresenter(IBatchH5SignContract.IBatchH5SignView view) {
        this.inject(view, new BatchH5SignModel());
    }

    /**
     * 先生成批量签的X5的链接
     * @param type 个案况 交接班 等
     */
    public void getSignBatchUrl(int type, List<String> number) {
        // The type and the number list pass to the model as given; an empty or null list is not
        // checked here.
        addDisposable(mIModel.getSignBatchUrl(type, number).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                })
                .subscribe(safeOnNext(response -> {
                    mIView.getSignBatchUrlResult(response);
                }), mErrorHander));
    }

    /**在批量签完之后，轮询分析,自动签名结果*/
    public void getSignResult(int type, List<String> signNumbers) {
        // Makes one request per call; any repeated polling has to come from the caller invoking
        // this method again.
        addDisposable(mIModel.getSignResult(type, signNumbers).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(() -> {
                    safeDissLoading();
                })
                .subscribe(safeOnNext(response -> {
                    mIView.getSignResult(response);
                }), mErrorHander));
    }

}
