/*
 * Pairs a model that fetches certificate page URLs and a certificate result as RxJava Observables
 * with a view that takes each response in a callback.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.CertUrlResponse;

import io.reactivex.rxjava3.core.Observable;

public interface ICertApplyH5Contract extends IContract {

    interface ICertApplyH5Model extends IModel {

        Observable<CertUrlResponse> fetchCertPageUrl();

        Observable<BaseResponse> fetchCertResult(String orderNo, String userId);

        /**
         * Emits the same CertUrlResponse type as fetchCertPageUrl, so its result fits
         * fetchCertPageUrlResult.
         */
        Observable<CertUrlResponse> fetchCloudCertPageUrl();

    }

    interface ICertApplyH5View extends IView {

        void fetchCertPageUrlResult(CertUrlResponse response);

        void fetchCertResult(BaseResponse response);



    }

}
