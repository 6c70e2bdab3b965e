/*
 * Declares a home model and view: the model fetches a QR code, user cert status, cert-sign state
 * and URLs, location validity and CcPwd auth URL and status, and submits signatures, each as an
 * RxJava Observable. The view has matching callbacks, some with extra shapes: two
 * getValidLocationResult overloads and a doSignPkcs7Result that also takes the signed data string.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.AuthStatusResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.OriginResponse;
import com.torromex.nurse.http.response.QrCodeResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;

import io.reactivex.rxjava3.core.Observable;

public interface IHomeContract extends IContract {

    interface IHomeModel extends IModel {

        Observable<QrCodeResponse> getQrCode(String pinCode);

        Observable<UserCertStatusResponse> fetchUserCertStatus();

        Observable<SignStatusResponse> getCertSign(String userCard, int codeType);

        Observable<BooleanResponse> getValidLocation(String pinCode);


        /**
         * doSignSourceData, doConsentSign and doSignPkcs7 all take a signOrderId; only doSignPkcs7
         * emits a StringResponse, the other two a BaseResponse.
         */
        Observable<BaseResponse> doSignSourceData(String signOrderId, String sysOrderInfo);

        Observable<StringResponse> doSignPkcs7(String signOrderId, String pkcs7Data);

        Observable<CertUrlResponse> getCertSignUrl(String userCard, int codeType);

        Observable<BaseResponse> doConsentSign(String signOrderId, String userCard);

        Observable<OriginResponse> getOriginSign(String signOrderId, String userCard);

        Observable<CertUrlResponse> getCcPwdAuthUrl();

        Observable<AuthStatusResponse> queryCcPwdAuthStatus();
    }

    interface IHomeView extends IView {

        void getQrCodeResult(QrCodeResponse response);

        void fetchUserCertStatusResult(UserCertStatusResponse response);

        void getCertSignResult(SignStatusResponse response);

        /**
         * This overload takes a QrCodeResponse, while the next one takes the BooleanResponse that
         * getValidLocation emits.
         */
        void getValidLocationResult(QrCodeResponse response);

        void getValidLocationResult(BooleanResponse response);

        /**
         * Shares its UserCertStatusResponse type with fetchUserCertStatusResult, so one
         * fetchUserCertStatus result fits either callback.
         */
        void fetchUserCertStatusForLaunchResult(UserCertStatusResponse response);

        void doSignResult(BaseResponse response);

        void doSignPkcs7Result(StringResponse response, String signedDataStr);

        void getCertSignUrlResult(CertUrlResponse response);

        void getCcPwdAuthUrlResult(CertUrlResponse response);

        void queryCcPwdAuthStatus(AuthStatusResponse response);
    }

}
