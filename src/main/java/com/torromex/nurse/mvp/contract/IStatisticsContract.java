/*
 * Declares one summary request: IStatisticsModel.getSummeryData emits a SummeryResponse and takes
 * no arguments, and the view method of the same name receives it; both keep the Summery spelling.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.SummeryResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * Statistics Mvp Contract
 */
public interface IStatisticsContract extends IContract {

    interface IStatisticsView extends IView {
        /**
         * 获取汇总数据的结果
         * @param summeryResponse
         */
        void getSummeryData(SummeryResponse summeryResponse);
    }

    interface IStatisticsModel extends IModel {
        /**
         * 获取汇总数据
         * @return
         */
        Observable<SummeryResponse> getSummeryData();
    }

}
