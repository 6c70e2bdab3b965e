/*
 * Defines the batch-signing entry screen. It checks whether an authorization code is valid,
 * queries certificate binding and loads the summary counts. Each model Observable's response type
 * matches one view callback, and getSummeryData uses the same name on both sides.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.SummeryResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;

import io.reactivex.rxjava3.core.Observable;

public interface IBatchSignContract extends IContract {
    /**
     * getSummeryData here is a callback that receives the SummeryResponse, not a request.
     */
    interface IBatchSignView extends IContract.IView {

        /**
         * 护士授权消息
         *
         * @param response
         */
        void getValidLocationResult(BooleanResponse response);

        /**
         * 用户证书绑定查询
         *
         * @param response
         */
        void fetchUserCertStatusResult(UserCertStatusResponse response);

        /**
         * 批量签署概要数据
         *
         * @param response
         */
        void getSummeryData(SummeryResponse response);
    }

    /**
     * fetchUserCertStatus takes no arguments, so the binding query applies to the current session.
     */
    interface IBatchSignModel extends IContract.IModel {
        /**
         * 判断是否有效的授权Code
         *
         * @param code
         * @return
         */
        Observable<BooleanResponse> getValidLocation(String code);

        /**
         * 白名单（用户证书绑定情况）查询
         *
         * @return
         */
        Observable<UserCertStatusResponse> fetchUserCertStatus();

        /**
         * 批量签署消息汇总
         *
         * @return
         */
        Observable<SummeryResponse> getSummeryData();
    }
}
