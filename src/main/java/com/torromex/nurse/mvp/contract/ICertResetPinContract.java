/*
 * Declares a model that sends and validates a code, changes and confirms a certificate and updates
 * an agreement status, each as an RxJava Observable, plus a view with one callback per result it
 * handles.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.ApplyCertResponse;

import io.reactivex.rxjava3.core.Observable;

public interface ICertResetPinContract extends IContract {

    interface ICertResetPinModel extends IModel {

        Observable<BaseResponse> doSendCode(String userPhone);

        Observable<BaseResponse> doValidateCode(String pinCode);

        /**
         * Takes both a certSn and an oldCertSn, whereas doCertOk takes only a single certSn.
         */
        Observable<ApplyCertResponse> doChangeCert(String certSn, String userName, String userPhone, String pinCode, String oldCertSn);

        Observable<BaseResponse> doCertOk(String certSn);

        Observable<BaseResponse> doUpdateAgree(String type, String userId, String userStatus);

    }

    interface ICertResetPinView extends IView {

        void doSendCodeResult(BaseResponse response);

        void doValidateCodeResult(BaseResponse response);

        void doChangeCertResult(BaseResponse response);

        void doUpdateAgreeResult(BaseResponse response);

    }

}
