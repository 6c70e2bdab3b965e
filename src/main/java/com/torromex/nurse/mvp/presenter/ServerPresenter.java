/*
 * Loads hospital configuration from the server and reports through configResult both on success
 * and on error, so the view handles one HospitalResponse type either way.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.mvp.contract.IServerContract;
import com.torromex.nurse.mvp.model.ServerModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ServerPresenter extends BasePresenter<IServerContract.IServerView, IServerContract.IServerModel> {

    public ServerPresenter(IServerContract.IServerView iServerView) {
        inject(iServerView, new ServerModel());
    }

    public void getHospital() {
        addDisposable(
                mIModel.getHospital()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(
                        safeOnNext(response -> mIView.configResult(response)),
                        error -> {
                            HospitalResponse response = new HospitalResponse();
                            response.setResult_code(-1);
                            response.setResult_msg(error.getMessage());
                            mIView.configResult(response);
                        }
                )
        );
    }
}
