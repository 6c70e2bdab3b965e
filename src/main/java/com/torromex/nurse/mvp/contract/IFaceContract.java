/*
 * Declares a model that enables and disables face, fetches cert-sign status, a nonce, user cert
 * status, a protocol and a cert-sign URL as RxJava Observables, and a view with one callback per
 * result.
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

public interface IFaceContract extends IContract {

    interface IFaceModel extends IModel {

        Observable<BooleanResponse> enableFace(String pinCode, String userCard, String userPhone);

        /**
         * Disabling needs only the PIN code, while enableFace also takes userCard and userPhone.
         */
        Observable<BooleanResponse> disableFace(String pinCode);

        /**
         * Takes only a codeType, unlike the IHomeContract version that also takes a userCard.
         */
        Observable<SignStatusResponse> getCertSign(int codeType);

        Observable<StringResponse> getNonce();

        Observable<UserCertStatusResponse> fetchUserCertStatus();

        Observable<ProtocolResponse> getNurseProtocol(String protocolId);

        Observable<CertUrlResponse> getCertSignUrl(String userCard, int codeType);

    }

    interface IFaceView extends IView {

        void enableFaceResult(BooleanResponse response);

        void disableFaceResult(BooleanResponse response);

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
