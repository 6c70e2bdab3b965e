/*
 * Contract for the pending-signature list: a paged, filtered fetch of records, document types,
 * single signing and batch signing. Batch signing takes two model calls. The first fetches the
 * originals for a list of ids, and the second submits the resulting OriginalSign list. The view
 * also shows and hides a batch dialog sized by a count.
 */
package com.torromex.nurse.mvp.contract;

import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.BatchOriginalResponse;
import com.torromex.nurse.http.response.DocTypeResponse;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.torromex.nurse.mvp.base.IContract;

import io.reactivex.Observable;

import java.util.List;

/**
 * <pre>
 *     desc   : 待签名MVP接口
 * </pre>
 */
public interface ISignContract extends IContract {

    /**
     * showBatchDialog receives the number of items to be batch-signed, and dissBatchDialog closes
     * that dialog.
     */
    interface ISignView extends IView {

        //获取待签名列表数据结果
        void getSourceDataResult(SourceDataResponse response);

        //获取文书类型结果
        void getDocTypeResult(DocTypeResponse response);

        //签名流程数据结果
        void signSourceDataResult(BaseResponse response);

        //批量签名数据结果
        void batchSignSourceDataResult(BaseResponse response);

        //显示批量签名对话框
        void showBatchDialog(int size);

        //隐藏批量签名对话框
        void dissBatchDialog();
    }

    /**
     * getSourceData takes the page index and size along with the system code, document type, time
     * and signed-state filters.
     */
    interface ISignModel extends IModel {

        //获取待签名列表数据
        Observable<SourceDataResponse> getSourceData(int pageIndex, int pageSize, int systemCode, String docType, String times, int havaSign);

        //获取文书类型
        Observable<DocTypeResponse> getDocType();

        //签名流程数据
        Observable<BaseResponse> signSourceData(String id, String signImage);

        //批量获取流程数据原文
        Observable<BatchOriginalResponse> getBatchOriginalSign(List<String> ids);

        //批量签名流程数据
        Observable<BaseResponse> batchSignSourceData(List<BatchOriginalResponse.OriginalSign> list);

    }
}
