/*
 * Declares the source data list screen: paged source data queries, document types, location
 * checks, certificate status and batch P7 signing. Batch signing has two model steps.
 * getBatchP7Sign takes a list of signature strings and emits a BatchP7Response, and batchP7Sign
 * takes a list of that response's nested P7Sign type. Only the second step has a view callback,
 * batchP7SignResult.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.BatchP7Response;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.DocTypeResponse;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * Source Mvp Contract
 */
public interface ISourceContract extends IContract {

    interface ISourceView extends IView {
        void getSourceDataResult(SourceDataResponse response);

        void batchP7SignResult(BaseResponse response);

        /**
         * Unlike the model call, which takes a single studyId, this callback also receives a list
         * of locations alongside the BooleanResponse.
         */
        void getValidLocationResult(BooleanResponse response, List<String> locationList);

        void getDocTypeResult(DocTypeResponse response);

        /**
         * 获取用户的证书状态回调
         *
         * @param userCertStatusResponse
         */
        void fetchUserCertStatusResult(UserCertStatusResponse userCertStatusResponse);
    }

    /**
     * status and docType are ints while startTime and endTime are strings, so the time range
     * travels as text.
     */
    interface ISourceModel extends IModel {
        /**
         * 获取源数据列表
         * @param pageSize
         * @param status
         * @param pageNum
         * @param startTime
         * @param endTime
         * @param docType
         */
        Observable<SourceDataResponse> getSourceData(int pageSize, int status, int pageNum, String startTime, String endTime, int docType);

        Observable<BatchP7Response> getBatchP7Sign(List<String> signatures );

        Observable<BaseResponse> batchP7Sign(List<BatchP7Response.P7Sign> signList);

        Observable<BooleanResponse> getValidLocation(String studyId);

        Observable<DocTypeResponse> getDocType();

        /**
         * 获取用户的证书状态
         *
         * @return
         */
        Observable<UserCertStatusResponse> fetchUserCertStatus();
    }

}
