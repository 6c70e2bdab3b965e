/*
 * Declares a model that fetches the counter-sign list filtered by type, role, status, delFlag and
 * isComplete as an RxJava Observable, and a view that receives it.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.CounterSignResponse;

import io.reactivex.rxjava3.core.Observable;

public interface ICounterSignContract extends IContract {

    interface ICounterSignModel extends IModel {

        Observable<CounterSignResponse> getCounterSignList(int type, String role, int status, int delFlag, int isComplete);

    }

    interface ICounterSignView extends IView {

        void getCounterSignListResult(CounterSignResponse response);

    }

}
