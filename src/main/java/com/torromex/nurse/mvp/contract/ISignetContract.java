/*
 * Declares the view and model sides for managing signets: listing them, choosing a default, adding
 * one, cancelling one and checking certificate status. Each model method returns an RxJava
 * Observable whose response type matches the argument of its view callback. setDefaultSignet,
 * addSignet and cancelSignet all report a plain BaseResponse.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.SignetResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * Signet Contract
 */
public interface ISignetContract extends IContract {

    interface ISignetView extends IView {

        /**
         * 获取签章的回调
         *
         * @param response
         */
        void getSignetResult(SignetResponse response);

        /**
         * 设置默认签章的回调
         *
         * @param baseResponse
         */
        void setDefaultSignetResult(BaseResponse baseResponse);

        /**
         * 新增签章的回调
         *
         * @param baseResponse
         */
        void addSignetResult(BaseResponse baseResponse);

        /**
         * 撤销签章的回调
         *
         * @param baseResponse
         */
        void cancelSignetResult(BaseResponse baseResponse);

        void fetchUserCertStatusResult(UserCertStatusResponse userCertStatus);
    }

    interface ISignetModel extends IModel {
        Observable<SignetResponse> getSignet(String parentId);

        Observable<BaseResponse> setDefaultSignet(String signetId);

        /**
         * Of these arguments only data is an int; the others, including type and invalidRemove, go
         * in as strings.
         */
        Observable<BaseResponse> addSignet(String signetName, String type, int data, String invalidRemove);

        Observable<BaseResponse> cancelSignet(String signetId);

        Observable<UserCertStatusResponse> fetchUserCertStatus();
    }

}
