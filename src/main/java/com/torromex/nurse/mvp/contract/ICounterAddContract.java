/*
 * Declares a model that looks up a person list by keyword as an RxJava Observable and a view that
 * receives the resulting QueryPersonListResponse.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.QueryPersonListResponse;

import io.reactivex.rxjava3.core.Observable;

public interface ICounterAddContract extends IContract {

    interface ICounterAddModel extends IModel {

        Observable<QueryPersonListResponse> getCounterPersonList(String keyword);

    }

    interface ICounterAddView extends IView {

        void getCounterPersonListResult(QueryPersonListResponse response);

    }

}
