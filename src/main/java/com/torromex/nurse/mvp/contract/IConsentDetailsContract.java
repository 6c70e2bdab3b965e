/*
 * Pairs a consent detail view with a model. The view is told of the fetched signature string, the
 * signing result and the signature detail; the model returns Observables for a preview bitmap, the
 * signature lookup, the signing request and the detail record.
 */
package com.torromex.nurse.mvp.contract;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.InformSignDetailRes;
import com.torromex.nurse.http.response.StringResponse;

import io.reactivex.Observable;

public interface IConsentDetailsContract extends IContract {
    interface IConsentDetailsView extends IView {
        void getConsentSignResult(StringResponse response);
        void doConsentSignResult(BaseResponse response);
        void doSignDetailResult(InformSignDetailRes signDetailRes);
    }

    interface IConsentDetailsModel extends IModel {
        /**
         * Takes a Context so the image at the given path can be loaded.
         */
        Observable<Bitmap> getPreViewData(Context context, String path);
        Observable<StringResponse> getConsentSign(String id, String userSex);
        Observable<BaseResponse> doConsentSign(String id, String content);
        Observable<InformSignDetailRes> getInformDetailInfo(String userInformProofId);
    }
}
