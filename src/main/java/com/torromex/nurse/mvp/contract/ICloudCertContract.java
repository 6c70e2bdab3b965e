/*
 * Declares a model that queries and applies for a cloud certificate and updates an agreement
 * status as RxJava Observables, and a view that receives the query and apply responses.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.ApplyCertResponse;
import com.torromex.nurse.http.response.CloudCertResponse;

import io.reactivex.rxjava3.core.Observable;

public interface ICloudCertContract extends IContract {

    interface ICloudCertModel extends IModel {

        Observable<CloudCertResponse> doQueryCloudCert();

        /**
         * Takes no arguments, unlike doApplyCert in ICertContract, yet emits the same
         * ApplyCertResponse type.
         */
        Observable<ApplyCertResponse> doApplyCloudCert();

        Observable<BaseResponse> doUpdateAgree(String type, String userId, String userStatus);

    }

    interface ICloudCertView extends IView {

        void doQueryCloudCertResult(CloudCertResponse response);

        void doApplyCloudCertResult(ApplyCertResponse response);

    }

}
