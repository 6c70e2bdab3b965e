/*
 * Declares a model that enables and disables finger, fetches cert-sign status, a nonce, user cert
 * status, a protocol and a cert-sign URL as RxJava Observables, and a view with one callback per
 * result; the shape matches IFaceContract method for method.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;

import io.reactivex.rxjava3.core.Observable;

public interface IFingerContract extends IContract {

    interface IFingerModel extends IModel {

        Observable<BooleanResponse> enableFinger(String pinCode, String userCard, String userPhone);

        /**
         * Disabling needs only the PIN code, while enableFinger also takes userCard and userPhone.
         */
        Observable<BooleanResponse> disableFinger(String pinCode);

        Observable<SignStatusResponse> getCertSign(int codeType);

        Observable<StringResponse> getNonce();

        Observable<UserCertStatusResponse> fetchUserCertStatus();

        Observable<ProtocolResponse> getNurseProtocol(String protocolId);

        Observable<CertUrlResponse> getCertSignUrl(String userCard, int codeType);

    }

    interface IFingerView extends IView {

        void enableFingerResult(BooleanResponse response);

        void disableFingerResult(BooleanResponse response);

        void getCertSignResult(SignStatusResponse response);

        void getNonceResult(StringResponse response);

        void fetchUserCertStatusResult(UserCertStatusResponse response);

        /**
         * Takes a URL string rather than the ProtocolResponse that getNurseProtocol emits.
         */
        void getProtocolResult(String url);

        void getCertSignUrlResult(CertUrlResponse response);

    }

}
