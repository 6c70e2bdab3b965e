/*
 * Defines the batch-signing document lists. The informData and source-data queries are paged, and
 * the view receives their responses together with the summary counts. The two list queries order
 * their parameters differently, so arguments must be matched by position for each call.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.InformResponse;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.torromex.nurse.http.response.SummeryResponse;

import io.reactivex.rxjava3.core.Observable;

public interface IBatchSignDContract extends IContract {
    /**
     * Each callback matches the response type of one model method.
     */
    interface IBatchSignDView extends IContract.IView {
        /**
         * 获取informData结果
         * @param response
         */
        void getInformDataResult(InformResponse response);

        /**
         * 获取protocolData结果
         * @param response
         */
        void getSourceDataResult(SourceDataResponse response);

        /**
         * 批量签署消息汇总
         * @param response
         */
        void getSummeryData(SummeryResponse response);
    }
    /**
     * In getInformData, date1 precedes pageAt and keyWord follows pageSize. In getSourceData,
     * paging comes first, then cardId and date. Both use an int isDesc for sort order.
     */
    interface IBatchSignDModel extends IContract.IModel{

        /**
         * informData 获取
         * @param type
         * @return
         */
        Observable<InformResponse> getInformData(int type,String date1,int pageAt,int pageSize,String keyWord,int isDesc);

        /**
         * protocolData 获取
         * @param type
         * @return
         */
        Observable<SourceDataResponse> getSourceData(int type,int pageAt,int pageSize,String cardId,String date,int isDesc);

        /**
         * 批量签署消息汇总
         * @return
         */
        Observable<SummeryResponse> getSummeryData();
    }
}
