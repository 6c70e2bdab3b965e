package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IAuthListContract;
import com.torromex.nurse.mvp.model.AuthListModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Presenter for the paged list of authorization signatures.
 */
public class AuthListPresenter extends BasePresenter<IAuthListContract.IAuthListView, IAuthListContract.IAuthListModel> {

    public AuthListPresenter(IAuthListContract.IAuthListView view) {
        inject(view, new AuthListModel());
    }

    /**
     * The method name differs from the model call getAuthSignList; page and pageSize are forwarded
     * without validation.
     */
    public void getAuthSignData(String startTime, String endTime, int page, int pageSize) {
        addDisposable(mIModel.getAuthSignList(startTime, endTime, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.getAuthSignListResult(response)), mErrorHander));
    }

}
