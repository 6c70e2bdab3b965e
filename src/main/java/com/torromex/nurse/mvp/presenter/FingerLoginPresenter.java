/*
 * Presenter that sends a login request built from a certificate id and serial number and passes
 * the server response to the view.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IFingerLoginContract;
import com.torromex.nurse.mvp.model.FingerLoginModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class FingerLoginPresenter extends BasePresenter<IFingerLoginContract.IFingerLoginView, IFingerLoginContract.IFingerLoginModel> {

    public FingerLoginPresenter(IFingerLoginContract.IFingerLoginView view) {
        super();
        inject(view,new FingerLoginModel());
    }

    /**
     * Calls the model's doFingerLogin with certId and certSN unchanged; the request runs on io
     * between loadConsumer and safeDissLoading, and the result goes to doFingerLoginResult.
     */
    public void doFreeLogin(String certId, String certSN) {
        addDisposable(mIModel.doFingerLogin(certId, certSN)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(()->safeDissLoading())
                .subscribe(safeOnNext(response -> mIView.doFingerLoginResult(response)), mErrorHander));
    }


}
