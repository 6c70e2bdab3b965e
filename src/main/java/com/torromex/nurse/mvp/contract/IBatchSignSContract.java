/*
 * Defines batch signing in two variants, P1 and P7. The model fetches pending ids for informData
 * or source data, requests digests for a list of ids, then submits signatures. Each submit method
 * takes the nested item type of its digest response, so a submission is built from an earlier
 * digest call. The P1 path passes certId to both its digest and submit calls, while the P7 path
 * passes a timestamp only when submitting.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.BatchIdResponse;
import com.torromex.nurse.http.response.BatchP1Response;
import com.torromex.nurse.http.response.BatchP7Response;
import com.torromex.nurse.http.response.InformResponse;
import com.torromex.nurse.http.response.SourceDataResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public interface IBatchSignSContract extends IContract {
    /**
     * Both submit outcomes arrive as BaseResponse, one callback per variant. The list callbacks
     * receive SourceDataResponse and InformResponse.
     */
    interface IBatchSignSView extends IContract.IView {

        /**
         * 获取protocolData的Id结果
         * @param response
         */
        void getSourceDataResult(SourceDataResponse response);
        /**
         * 获取informData的Id结果
         * @param response
         */
        void getInformDataResult(InformResponse response);

        /**
         * 批量签署P7
         * @param response
         */
        void batchP7SignResult(BaseResponse response);

        /**
         * 批量签署P1
         * @param response
         */
        void batchP1SignResult(BaseResponse response);

    }
    /**
     * The id queries return BatchIdResponse, whose ids feed the ids lists of getBatchP1Sign and
     * getBatchP7Sign.
     */
    interface IBatchSignSModel extends IContract.IModel{

        /**
         * informData 获取待签Id
         * @return
         */
        Observable<BatchIdResponse> getInformDataIds();

        /**
         * protocolData 获取待签Id
         * @return
         */
        Observable<BatchIdResponse> getSourceDataIds();

        /**
         * 批量获取P1的摘要
         * @param certId
         * @param ids
         * @return
         */
        Observable<BatchP1Response> getBatchP1Sign(String certId, List<String> ids);

        /**
         * 批量获取P7的摘要
         * @return
         */
        Observable<BatchP7Response> getBatchP7Sign(List<String> ids);

        /**
         * 批量P1签署
         * @param certId
         * @param json
         * @return
         */
        Observable<BaseResponse> batchP1Sign(String certId, List<BatchP1Response.P1Sign> json);

        /**
         * 批量P7签署
         * @param timestamp
         * @param data
         * @return
         */
        Observable<BaseResponse> batchP7Sign(String timestamp, List<BatchP7Response.P7Sign> data);
    }

}
