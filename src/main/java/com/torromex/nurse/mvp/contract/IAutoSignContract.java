package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.AutoSignResponse;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.ProtocolResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * Auto-sign settings. There are two generations of the API: enableAutoSign with isAutoSign, and
 * enableAutoSignV2 with isAutoSignV2.
 */
public interface IAutoSignContract extends IContract {
    interface IAutoSignView extends IContract.IView {
        /**
         * 获取护士的协议
         *
         * @param content
         */
        void getProtocolResult(String content);

        /**
         * 自动签署授权
         * @param response
         */
        void enableAutoSignResult(BooleanResponse response);

        /**
         * 关闭自动签署授权
         * @param response
         */
        void disableAutoSignResult(BooleanResponse response);

        /**
         * 查询自动签署授权的状态
         * @param response
         */
        void isAutoSignResult(BooleanResponse response);

        /**
         * 查询自动签署授权的状态
         * @param response
         */
        void isAutoSignV2Result(AutoSignResponse response);

        /**
         * 自动签署授权
         * @param response
         */
        void enableAutoSignV2Result(BooleanResponse response);

        /**
         * 修改自动签署授权返回
         * @param response
         */
        void editAutoSignResult(BooleanResponse response);
    }

    interface IAutoSignModel extends IContract.IModel {
        /**
         * 获取护士的协议
         *
         * @param type
         * @return
         */
        Observable<ProtocolResponse> getNurseProtocol(String type);

        /**
         * 获取通用协议
         *
         * @param type
         * @return
         */
        Observable<ProtocolResponse> getCommonProtocol(String type);

        /**
         * 自动签署授权
         *
         * @param name   护士姓名
         * @param cardNo 护士编号
         * @return
         */
        Observable<BooleanResponse> enableAutoSign(String name, String cardNo);

        /**
         * 关闭自动签署授权
         *
         * @return
         */
        Observable<BooleanResponse> disableAutoSign();

        /**
         * 查询自动签署授权的状态
         *
         * @return
         */
        Observable<BooleanResponse> isAutoSign();


        /**
         * 查询自动签署授权的状态
         *
         * @return
         */
        Observable<AutoSignResponse> isAutoSignV2();


        /**
         * 设置自动签署授权
         *
         * @param verifyCode 签署验证
         * @param docTypeId  文档id
         * @param oldWay     是否更改验证构成方式
         * @return
         */
        Observable<BooleanResponse> enableAutoSignV2(String verifyCode, String docTypeId, String signRate, String signCertId, int oldWay);

    }
}
