/*
 * Loads one page of sign records between two times for IAuthListView, running the request on the
 * io scheduler and delivering the result on the Android main thread. Any earlier page request that
 * has not yet answered is cancelled first.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IAuthListContract;
import com.torromex.nurse.mvp.model.AuthListModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AuthListPresenter extends BasePresenter<IAuthListContract.IAuthListView, IAuthListContract.IAuthListModel> {
    /** The list request in flight; a new one disposes it, so only the latest (current tab and page) answers. */
    private Disposable mListDisposable;

    public AuthListPresenter(IAuthListContract.IAuthListView view) {
        inject(view, new AuthListModel());
    }

    /**
     * The method is named getAuthSignData but calls the model's getAuthSignList and the view's
     * getAuthSignListResult. page and pageSize pass through with no range check.
     */
    public void getAuthSignData(String startTime, String endTime, int page, int pageSize) {
        if (mListDisposable != null) {
            mListDisposable.dispose();
        }
        addDisposable(mListDisposable = mIModel.getAuthSignList(startTime, endTime, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.getAuthSignListResult(response)), mErrorHander));
    }

}
