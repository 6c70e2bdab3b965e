/*
 * Declares a certificate model and view pair: the model queries, applies for, replaces and
 * confirms a certificate as RxJava Observables, and the view receives the matching response types.
 * Apply and replace both emit ApplyCertResponse, while doCertOk emits only a BaseResponse.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.ApplyCertResponse;
import com.torromex.nurse.http.response.CertResponse;

import io.reactivex.rxjava3.core.Observable;

public interface ICertContract extends IContract {

    interface ICertModel extends IModel {

        Observable<CertResponse> doQueryCert();

        Observable<ApplyCertResponse> doApplyCert(String userName, String userPhone, String userCard, boolean isComplete, String pinCode);

        /**
         * Takes a certSn in place of doApplyCert's isComplete flag, with the PIN code placed
         * before it.
         */
        Observable<ApplyCertResponse> doReplaceCert(String userName, String userPhone, String userCard, String pinCode, String certSn);

        Observable<BaseResponse> doCertOk(String oldCertSn);

        Observable<BaseResponse> doUpdateAgree(String type, String userId, String userStatus);

    }

    interface ICertView extends IView {

        void doQueryCertResult(CertResponse response);

        void doApplyCertResult(ApplyCertResponse response);

        void doReplaceCertResult(ApplyCertResponse response);

        void doCertOkResult(BaseResponse response);

    }

}
