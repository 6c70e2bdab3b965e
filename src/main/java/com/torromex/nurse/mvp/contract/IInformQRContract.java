/*
 * Declares a model that fetches QR data for a PIN code as an RxJava Observable and a view that
 * receives the StringResponse.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.StringResponse;

import io.reactivex.rxjava3.core.Observable;

public interface IInformQRContract extends IContract {

    interface IInformQRModel extends IModel {

        Observable<StringResponse> getQrData(String pinCode);

    }

    interface IInformQRView extends IView {

        void getQrDataResult(StringResponse response);

    }

}
