/*
 * Declares a QR view that receives a string response, and a model that fetches that response as an
 * Observable for a user id.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.StringResponse;

import io.reactivex.Observable;

public interface IQRContract extends IContract {
    interface IQRView extends IView {
        void getQrDataResult(StringResponse stringResponse);
    }
    interface IQRModel extends IModel {
        Observable<StringResponse> getQrData(String userId);
    }
}
