/*
 * Defines the authorization-management screen. Four model queries each return an Observable
 * matched by response type to one view callback: doTerminateAuth to doTerminateAuthResult,
 * getAuthIData to getAuthIDataResult, getAuthRData to getAuthRDataResult, and getAuthRUser to
 * getAuthRUserResult. Only termination takes an identifier, and only getAuthRData is paged.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.AuthIResponse;
import com.torromex.nurse.http.response.AuthRDataResponse;
import com.torromex.nurse.http.response.AuthRResponse;
import com.torromex.nurse.http.response.BooleanResponse;

import io.reactivex.rxjava3.core.Observable;

public interface IAuthFContract extends IContract {
    /**
     * Termination reports a BooleanResponse, while the three data callbacks each get their own
     * response type.
     */
    interface IAuthFView extends IContract.IView {
        /**
         * 终止授权结果
         * @param response
         */
        void doTerminateAuthResult(BooleanResponse response);

        /**
         * 护士自主签署授权给病人的授权信息
         * @param response
         */
        void getAuthIDataResult(AuthIResponse response);

        /**
         * 病人签署给护士的授权数据
         * @param response
         */
        void getAuthRDataResult(AuthRDataResponse response);

        /**
         * 已经邀请被授权人的列表
         * @param response
         */
        void getAuthRUserResult(AuthRResponse response);
    }

    /**
     * getAuthRData filters by two date strings and pages with pageAt and pageSize. The other
     * queries take no arguments apart from the consignor id used for termination.
     */
    interface IAuthFModel extends IContract.IModel {
        /**
         * 终止授权信息（H5授权页面的终止授权）
         * @param consignorId
         * @return
         */
        Observable<BooleanResponse> doTerminateAuth(String consignorId);

        /**
         * 护士自主签署授权给病人的授权信息
         * @return
         */
        Observable<AuthIResponse> getAuthIData();

        /**
         * 病人签署给护士的授权数据
         * @param date1
         * @param date2
         * @param pageAt
         * @param pageSize
         * @return
         */
        Observable<AuthRDataResponse> getAuthRData(String date1, String date2, int pageAt, int pageSize);

        /**
         * 已经邀请被授权人的列表
         * @return
         */
        Observable<AuthRResponse> getAuthRUser();
    }
}
