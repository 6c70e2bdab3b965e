/*
 * Declares one request, getHospital, whose HospitalResponse the view receives through
 * configResult; the method names differ but the response type is shared.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.HospitalResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * Server Mvp Contract
 */
public interface IServerContract extends IContract {

    interface IServerView extends IView {
        void configResult(HospitalResponse response);
    }

    interface IServerModel extends IModel {
        Observable<HospitalResponse> getHospital();
    }

}
