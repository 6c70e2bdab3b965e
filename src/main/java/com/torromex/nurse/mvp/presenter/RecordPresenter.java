/*
 * Fetches one page of sign records for a type and a start/end time window and passes the response
 * to getSignLogResult on the Android main thread. The request runs on the io scheduler,
 * checkNetworkConsumer runs when it is subscribed, and no loading call is made.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IRecordContract;
import com.torromex.nurse.mvp.model.RecordModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RecordPresenter extends BasePresenter<IRecordContract.IRecordView, IRecordContract.IRecordModel> {
    public RecordPresenter(IRecordContract.IRecordView iRecordView) {
        inject(iRecordView, new RecordModel());
    }

    /**
     * No argument is checked here; the type, the time strings and the paging values reach the
     * model as given.
     */
    public void getSignLog(int type, String startTime, String endTime, int pageIndex, int pageSize) {
        addDisposable(
                mIModel.getSignLog(type, startTime, endTime, pageIndex, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(response -> mIView.getSignLogResult(response)),
                        mErrorHander
                )
        );
    }
}
