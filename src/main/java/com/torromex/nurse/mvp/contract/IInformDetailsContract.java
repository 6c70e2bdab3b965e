/*
 * Declares a model that fetches an inform's detail, location validity, a PDF body, sign data, cert
 * status and a cert-sign URL, and submits an inform signature, each as an RxJava Observable, plus
 * a view with a callback for each.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.InformDetailResponse;
import com.torromex.nurse.http.response.InformSignDetailRes;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

public interface IInformDetailsContract extends IContract {

    interface IInformDetailsModel extends IModel {

        Observable<InformDetailResponse> getInformDetail(String pin);

        /**
         * Here getValidLocation takes a noteId, whereas IHomeContract and IInformContract pass a
         * pinCode.
         */
        Observable<BooleanResponse> getValidLocation(String noteId);

        Observable<ResponseBody> getPdf(String fileUrl);

        Observable<StringResponse> getInformSign(String informId, String profileId);

        /**
         * Takes a sysOrderInfo string, the same parameter that doSignSourceData takes in
         * IHomeContract.
         */
        Observable<BaseResponse> doInformSign(String informId, String sysOrderInfo);

        Observable<UserCertStatusResponse> fetchUserCertStatus();

        Observable<SignStatusResponse> getCertSign(String userCard, int codeType);

        Observable<CertUrlResponse> getCertSignUrl(String userCard, int codeType);

        Observable<InformSignDetailRes> getInformDetailInfo(String pinCode);

    }

    interface IInformDetailsView extends IView {

        void getInformDetailResult(InformDetailResponse response);

        void getValidLocationResult(BooleanResponse response);

        /**
         * Receives a String pdfCode, not the ResponseBody that getPdf emits.
         */
        void getPdfResult(String pdfCode);

        void getInformSignResult(StringResponse response);

        void doInformSignResult(BaseResponse response);

        void fetchUserCertStatusResult(UserCertStatusResponse response);

        void getCertSignResult(SignStatusResponse response);

        void getCertSignUrlResult(CertUrlResponse response);

        /**
         * Pairs with getInformDetailInfo, the model method that emits InformSignDetailRes.
         */
        void doSignDetailResult(InformSignDetailRes response);
    }

}
