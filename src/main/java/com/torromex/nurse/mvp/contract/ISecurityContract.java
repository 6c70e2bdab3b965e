/*
 * Declares a single round trip for deleting the account: ISecurityModel.doDestroyUser emits a
 * BooleanResponse, which ISecurityView receives in doDestroyUserResult.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.BooleanResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * Security Mvp Contract
 */
public interface ISecurityContract extends IContract {

    interface ISecurityView extends IView {
        /**
         * 注销账号的结果
         * @param booleanResponse
         */
        void doDestroyUserResult(BooleanResponse booleanResponse);
    }

    interface ISecurityModel extends IModel {
        /**
         * Takes no arguments, so the caller passes no account identifier.
         */
        Observable<BooleanResponse> doDestroyUser();
    }

}
