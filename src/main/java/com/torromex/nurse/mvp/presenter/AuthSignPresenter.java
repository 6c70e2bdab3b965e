/*
 * Requests one page of sign data between two times from AuthSignModel on the io scheduler and
 * passes the response to IAuthSignView on the Android main thread, with errors going to
 * mErrorHander. Unlike AuthListPresenter, it keeps no handle, so a newer page request does not
 * cancel an older one.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IAuthSignContract;
import com.torromex.nurse.mvp.model.AuthSignModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AuthSignPresenter extends BasePresenter<IAuthSignContract.IAuthSignView, IAuthSignContract.IAuthSignModel> {

    public AuthSignPresenter(IAuthSignContract.IAuthSignView view) {
        inject(view, new AuthSignModel());
    }

    public void getAuthSignData(String startTime, String endTime, int page, int pageSize) {
        addDisposable(mIModel.getAuthSignData(startTime, endTime, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.getAuthSignDataResult(response)), mErrorHander));
    }

}
