/*
 * Declares the source data detail screen. The view gets the detail, an original signature string,
 * and the results of signing and cancelling. The model supplies each of these as an Observable
 * keyed by an id or a user id.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.DetailResponse;
import com.torromex.nurse.http.response.StringResponse;

import io.reactivex.Observable;

public interface ISourceDataDetailsContract extends IContract {
    interface ISourceDataDetailsView extends IView{
        void getDetailResult(DetailResponse response);
        void getOriginalSignResult(StringResponse stringResponse);
        void signSourceDataResult(BaseResponse response);
        void cancelSourceDataResult(BaseResponse response);
    }

    interface ISourceDataDetailsModel extends IModel{
        Observable<DetailResponse> getDetail(String id);
        Observable<StringResponse> getOriginalSign(String userId);
        Observable<BaseResponse> signSourceData(String id, String content);
        Observable<BaseResponse> cancelSourceData(String id);
    }
}
