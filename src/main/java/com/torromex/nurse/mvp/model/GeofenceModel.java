/*
 * Fetches geofence data as a FenceResponse through Api, passing only the token read from SPUtil
 * under TOKEN when getFence is called. onDestroy has nothing to release.
 */
package com.torromex.nurse.mvp.model;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.FenceResponse;
import com.torromex.nurse.mvp.contract.IGeofenceContract;

import io.reactivex.rxjava3.core.Observable;

public class GeofenceModel implements IGeofenceContract.IGeofenceModel {
    @Override
    public Observable<FenceResponse> getFence() {
        return RetrofitUtils.getRetrofit().create(Api.class).getFence(SPUtil.get("TOKEN", String.class));
    }

    @Override
    public void onDestroy() {

    }
}
