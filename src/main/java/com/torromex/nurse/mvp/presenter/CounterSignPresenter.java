/*
 * Presenter that loads the counter-sign list filtered by business type, status, meeting type,
 * organization and meeting role, keeping a handle on the running request so that a newer query
 * replaces it.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.ICounterSignContract;
import com.torromex.nurse.mvp.model.CounterSignModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CounterSignPresenter extends BasePresenter<ICounterSignContract.ICounterSignView, ICounterSignContract.ICounterSignModel> {
        /** The list request in flight; a new one disposes it, so only the latest (current tab, filters and page) answers. */
        private Disposable mListDisposable;

        public CounterSignPresenter(ICounterSignContract.ICounterSignView view) {
            super();
            inject(view,new CounterSignModel());
        }

        public void getCounterSignList(int businessType,String status, int meetType, int organizationId,
                                    int meetingRole) {
            // Disposing the previous request first means a slower, older response can never reach
            // getCounterSignListResult after a newer query; on the first call there is nothing to
            // cancel.
            if (mListDisposable != null) {
                mListDisposable.dispose();
            }
            // The assignment inside addDisposable keeps the handle for the next call while still
            // registering the request with the presenter's disposables.
            addDisposable(mListDisposable = mIModel.getCounterSignList(businessType,status, meetType, organizationId, meetingRole)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(checkNetworkConsumer())
                    .subscribe(safeOnNext(response -> mIView.getCounterSignListResult(response)), mErrorHander));
        }
}
