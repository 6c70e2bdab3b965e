/*
 * Presenter that sends a login request built from two JSON strings it is given and passes the
 * server response to the view.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IFaceLoginContract;
import com.torromex.nurse.mvp.model.FaceLoginModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class FaceLoginPresenter extends BasePresenter<IFaceLoginContract.IFaceLoginView, IFaceLoginContract.IFaceLoginModel> {

    public FaceLoginPresenter(IFaceLoginContract.IFaceLoginView view) {
        super();
        inject(view,new FaceLoginModel());
    }

    /**
     * Calls the model's doFaceLogin with certJson and keyJson unchanged; the request runs on io
     * between loadConsumer and safeDissLoading, and the result goes to doFaceLoginResult.
     */
    public void doFreeLogin(String certJson, String keyJson) {
        addDisposable(mIModel.doFaceLogin(certJson, keyJson)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(loadConsumer())
                .doFinally(()->safeDissLoading())
                .subscribe(safeOnNext(response -> mIView.doFaceLoginResult(response)), mErrorHander));
    }


}
