/*
 * Presenter that fetches the geofence from GeofenceModel and delivers the response to the view.
 */
package com.torromex.nurse.mvp.presenter;

import cn.com.torromex.mvp.BasePresenter;

import com.torromex.nurse.mvp.contract.IGeofenceContract;
import com.torromex.nurse.mvp.model.GeofenceModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class GeofencePresenter extends BasePresenter<IGeofenceContract.IGeofenceView, IGeofenceContract.IGeofenceModel> {
    public GeofencePresenter(IGeofenceContract.IGeofenceView view) {
        super();
        inject(view,new GeofenceModel());
    }

    /**
     * Runs on the io scheduler behind checkNetworkConsumer, with no loading wrapper; the result
     * reaches getFenceResult on the Android main thread.
     */
    public void getFence() {
        addDisposable(mIModel.getFence()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(checkNetworkConsumer())
                .subscribe(safeOnNext(response -> mIView.getFenceResult(response)), mErrorHander));
    }
}
