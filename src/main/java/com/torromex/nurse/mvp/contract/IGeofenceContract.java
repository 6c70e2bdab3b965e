/*
 * Declares a model that fetches fence data as an RxJava Observable and a view that receives the
 * FenceResponse.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.FenceResponse;

import io.reactivex.rxjava3.core.Observable;

public interface IGeofenceContract extends IContract {

    interface IGeofenceModel extends IModel {

        Observable<FenceResponse> getFence();

    }

    interface IGeofenceView extends IView {

        void getFenceResult(FenceResponse response);

    }

}
