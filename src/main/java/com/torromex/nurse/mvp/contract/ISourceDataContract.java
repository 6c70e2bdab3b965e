/*
 * Declares the source data list screen. The view receives the paged list, the batch signing
 * outcome and the document types. The model returns Observables for the filtered page query, the
 * batch data to sign, the batch sign submission and the document type list.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.BatchP7Response;
import com.torromex.nurse.http.response.DocTypeResponse;
import com.torromex.nurse.http.response.SourceDataResponse;

import io.reactivex.Observable;

import java.util.List;

public interface ISourceDataContract extends IContract {
    interface ISourceDataView extends IView {
        void getSourceDataResult(SourceDataResponse response);
        void batchP7SignResult(BaseResponse response);
        void getDocTypeResult(DocTypeResponse response);
    }

    interface ISourceDataModel extends IModel {
        Observable<SourceDataResponse> getSourceData(int type, int pageNum, int pageSize, String userId,String code,int idcardType);
        /**
         * The P7Sign items in this response are what batchP7Sign later sends.
         */
        Observable<BatchP7Response> getBatchP7Sign(List<String> ids);
        Observable<BaseResponse> batchP7Sign(List<BatchP7Response.P7Sign> list);
        Observable<DocTypeResponse> getDocType();
    }
}
