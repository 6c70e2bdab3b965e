/*
 * Defines the authorization data list. The model queries it by start time, end time, page and an
 * int status and returns AuthSignedResponse, which the view takes in getAuthSignDataResult.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.AuthSignedResponse;

import io.reactivex.rxjava3.core.Observable;

public interface IAuthSignContract extends IContract {
    interface IAuthSignView extends IContract.IView {
        /**
         * 获取授权的数据
         * @param response
         */
        void getAuthSignDataResult(AuthSignedResponse response);
    }

    /**
     * This has the same parameter shape as the self-authorization list, but a different response
     * type.
     */
    interface IAuthSignModel extends IContract.IModel {
        /**
         * 授权列表
         * @param startTime
         * @param endTime
         * @param pageAt
         * @param status
         * @return
         */
        Observable<AuthSignedResponse> getAuthSignData(String startTime, String endTime, int pageAt, int status);
    }
}
