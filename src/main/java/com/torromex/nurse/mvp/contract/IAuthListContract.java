/*
 * Defines the self-authorization signing list. The model queries it by start time, end time, page
 * and an int status and returns AuthSignResponse, which the view takes in getAuthSignListResult.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.AuthSignResponse;

import io.reactivex.rxjava3.core.Observable;

public interface IAuthListContract extends IContract {
    interface IAuthListView extends IContract.IView {
        /**
         * 获取签署列表
         * @param response
         */
        void getAuthSignListResult(AuthSignResponse response);
    }

    /**
     * No page size is passed here, only pageAt, unlike getAuthRData.
     */
    interface IAuthListModel extends IContract.IModel {
        /**
         * 自主授权列表
         * @param startTime
         * @param endTime
         * @param pageAt
         * @param status
         * @return
         */
        Observable<AuthSignResponse> getAuthSignList(String startTime, String endTime, int pageAt, int status);
    }
}
