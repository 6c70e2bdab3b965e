/*
 * Presenter that asks CounterQueryModel for a meeting's counter-sign file list and hands the
 * response to the view.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.ICounterQueryContract;
import com.torromex.nurse.mvp.model.CounterQueryModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CounterQueryPresenter extends BasePresenter<ICounterQueryContract.ICounterQueryView, ICounterQueryContract.ICounterQueryModel> {
        public CounterQueryPresenter(ICounterQueryContract.ICounterQueryView view) {
            super();
            inject(view,new CounterQueryModel());
        }

    /**
     * Runs on the io scheduler behind checkNetworkConsumer with no loading wrapper; the result
     * reaches getCounterFileListResult on the Android main thread and errors go to mErrorHander.
     */
    public void getCounterFileList(String meetingNo) {
        addDisposable(mIModel.getCounterFileList(meetingNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(result -> mIView.getCounterFileListResult(result)), mErrorHander));
    }
}
