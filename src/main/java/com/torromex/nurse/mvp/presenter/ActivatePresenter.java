/*
 * Sends one activation request built from an app id, host name and secret key through
 * ActivateModel, running it on the io scheduler and handing the response to the view on the
 * Android main thread, with errors going to mErrorHander.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IActivateContract;
import com.torromex.nurse.mvp.model.ActivateModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ActivatePresenter extends BasePresenter<IActivateContract.IActivateView, IActivateContract.IActivateModel> {

    public ActivatePresenter(IActivateContract.IActivateView view) {
        inject(view, new ActivateModel());
    }

    /**
     * The three arguments pass to the model unchanged and in the same order, and nothing cancels
     * an earlier activation when this is called again.
     */
    public void doActive(String sccaAppId, String hostName, String secretKey) {
        addDisposable(mIModel.doActive(sccaAppId, hostName, secretKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext((response) -> mIView.doActiveResult(response)), mErrorHander));
    }

}
