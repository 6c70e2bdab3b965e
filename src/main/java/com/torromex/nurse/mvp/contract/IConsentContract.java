/*
 * Declares the two sides of the consent list screen. The view gets callbacks for the paged consent
 * data, for a downloaded voice file paired with its consent entry, and for the outcome of a batch
 * signing. The model returns an RxJava Observable for each of those requests.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.BatchP1Response;
import com.torromex.nurse.http.response.ConsentResponse;

import io.reactivex.Observable;

import java.util.List;

public interface IConsentContract extends IContract {
    interface IConsentView extends IView {
        void getConsentDataResult(ConsentResponse response);
        void downloadVoiceResult(ConsentResponse.Consent consent,String path);
        void batchP1SignResult(BaseResponse response);
    }

    interface IConsentModel extends IModel {
        Observable<ConsentResponse> getConsentData(int pageNo, String userId, int pageSize, int type,String userName,int idcardType);
        Observable<byte[]> downloadVoice(String path);
        /**
         * The response type nests the P1Sign items that batchP1Sign takes as its argument.
         */
        Observable<BatchP1Response> getBatchP1Sign(String userId, List<String> proofIds);
        Observable<BaseResponse> batchP1Sign(List<BatchP1Response.P1Sign> list);
    }
}
