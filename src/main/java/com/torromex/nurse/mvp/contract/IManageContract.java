/*
 * Declares a model that fetches user cert status, auto-sign state in two forms and CcPwd auth URL
 * and status as RxJava Observables, and a view whose callbacks include paired variants for cert
 * status and auth status.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.AuthStatusResponse;
import com.torromex.nurse.http.response.AutoSignResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;

import io.reactivex.rxjava3.core.Observable;

public interface IManageContract extends IContract {

    interface IManageModel extends IModel {

        Observable<UserCertStatusResponse> fetchUserCertStatus();

        Observable<BooleanResponse> isAutoSign();

        Observable<CertUrlResponse> getCcPwdAuthUrl();

        Observable<AuthStatusResponse> queryCcPwdAuthStatus();

        /**
         * Emits AutoSignResponse, while isAutoSign emits BooleanResponse, and each has its own
         * view callback.
         */
        Observable<AutoSignResponse> isAutoSignV2();
    }

    interface IManageView extends IView {

        void fetchUserCertStatusResult(UserCertStatusResponse response);

        void isAutoSignResult(BooleanResponse response);

        void getCcPwdAuthUrlResult(CertUrlResponse response);

        void queryCcPwdAuthStatus(AuthStatusResponse response);

        /**
         * queryCcPwdAuthStatus1 and fetchUserCertStatusResult1 take the same types as their
         * unnumbered pairs, so either of a pair can receive the same model result.
         */
        void queryCcPwdAuthStatus1(AuthStatusResponse response);

        void fetchUserCertStatusResult1(UserCertStatusResponse response);

        void isAutoSignV2Result(AutoSignResponse response);
    }

}
