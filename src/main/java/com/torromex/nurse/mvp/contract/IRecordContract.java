package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.SignLogResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * Record Mvp Contract
 */
public interface IRecordContract extends IContract {

    /**
     * Receives one page of sign logs from IRecordModel.getSignLog.
     */
    interface IRecordView extends IView {
        /**
         * 获取签署日志的结果
         * @param signLogResponse
         */
        void getSignLogResult(SignLogResponse signLogResponse);
    }

    /**
     * Paged sign-log query; pageSize and pageNum select the page, while startTime and endTime
     * bound the range.
     */
    interface IRecordModel extends IModel {
        /**
         * 获取签署日志列表
         * @param pageSize
         * @param startTime
         * @param endTime
         * @param pageNum
         * @param type
         *
         * @return
         */
        Observable<SignLogResponse> getSignLog(int pageSize, String startTime, String endTime, int pageNum, int type);
    }

}
