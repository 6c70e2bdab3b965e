/*
 * Declares a model that fetches a sign file and a counter-sign process as RxJava Observables, and
 * a view that receives them.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.CounterSignProcessResponse;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

public interface ICounterDetailsContract extends IContract {

    interface ICounterDetailsModel extends IModel {

        Observable<ResponseBody> getSignFile(String fileId);

        Observable<CounterSignProcessResponse> getCounterSignProcess(String signId);

    }

    interface ICounterDetailsView extends IView {

        /**
         * Takes a URL and a file type, not the ResponseBody that getSignFile emits.
         */
        void getSignFileResult(String url, int fileType);

        void getCounterSignProcessResult(CounterSignProcessResponse response);

    }

}
