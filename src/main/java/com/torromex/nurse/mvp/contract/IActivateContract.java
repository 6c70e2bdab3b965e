/*
 * Defines the activation exchange. The model's doActive takes a name, a number and a code and
 * returns an Observable of ActiveResponse, and the view receives that same response type through
 * doActiveResult.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.ActiveResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * 激活
 */
public interface IActivateContract extends IContract {

    interface IActivateView extends IContract.IView {
        /**
         * 激活结果
         *
         * @param response
         */
        void doActiveResult(ActiveResponse response);
    }

    interface IActivateModel extends IContract.IModel {
        /**
         * 激活
         *
         * @param name
         * @param no
         * @param code
         * @return
         */
        Observable<ActiveResponse> doActive(String name, String no, String code);
    }
}
