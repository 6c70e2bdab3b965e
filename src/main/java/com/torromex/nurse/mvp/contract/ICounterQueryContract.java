/*
 * Declares a model that fetches the file list for a counter-sign ID as an RxJava Observable and a
 * view that receives the QueryFileListResponse.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.QueryFileListResponse;

import io.reactivex.rxjava3.core.Observable;

public interface ICounterQueryContract extends IContract {

    interface ICounterQueryModel extends IModel {

        Observable<QueryFileListResponse> getCounterFileList(String signId);

    }

    interface ICounterQueryView extends IView {

        void getCounterFileListResult(QueryFileListResponse response);

    }

}
