/*
 * Declares the detail screen for one source data record, identified by a studyId string that every
 * model call except fetchUserCertStatus takes. It covers reading the detail and the original sign
 * text, signing with a P7 signature or cancelling, and checking the location. It also covers a
 * certificate signing path made of getCertSignUrl and getCertSign. Each view callback takes the
 * response type that its model call emits.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.CertUrlResponse;
import com.torromex.nurse.http.response.DetailResponse;
import com.torromex.nurse.http.response.SignStatusResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * SourceDetails Contract
 */
public interface ISourceDetailsContract extends IContract {

    interface ISourceDetailsView extends IView {

        void getDetailResult(DetailResponse response);

        void getOriginalSignResult(StringResponse response);

        void doSignSourceDataResult(BaseResponse response);

        void getValidLocationResult(BooleanResponse response);

        void doCancelSourceDataResult(BaseResponse response);

        /**
         * 获取证书签名地址的结果
         *
         * @param response
         */
        void getCertSignUrlResult(CertUrlResponse response);

        /**
         * 查询证书签名状态的结果
         *
         * @param response
         */
        void getCertSignResult(SignStatusResponse response);

        /**
         * 获取用户的证书状态回调
         *
         * @param userCertStatusResponse
         */
        void fetchUserCertStatusResult(UserCertStatusResponse userCertStatusResponse);
    }

    /**
     * getCertSignUrl and getCertSign both take a studyId and an int certificate type, named type
     * in one and certType in the other.
     */
    interface ISourceDetailsModel extends IModel {

        Observable<DetailResponse> getDetail(String studyId);

        Observable<StringResponse> getOriginalSign(String studyId);

        /**
         * Takes the p7Signature as an already formed string alongside the studyId, and its
         * BaseResponse is reported through doSignSourceDataResult.
         */
        Observable<BaseResponse> doSignSourceData(String studyId, String p7Signature);

        Observable<BooleanResponse> getValidLocation(String studyId);

        /**
         * Cancelling needs only the studyId.
         */
        Observable<BaseResponse> doCancelSourceData(String studyId);

        /**
         * 获取证书签名的地址
         *
         * @param studyId
         * @param type
         * @return
         */
        Observable<CertUrlResponse> getCertSignUrl(String studyId, int type);

        /**
         * 获取用户的证书状态
         *
         * @return
         */
        Observable<UserCertStatusResponse> fetchUserCertStatus();

        /**
         * 查询证书签名的状态
         *
         * @param studyId
         * @param certType
         * @return
         */
        Observable<SignStatusResponse> getCertSign(String studyId, int certType);

    }

}
