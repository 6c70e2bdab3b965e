/*
 * Declares a model that checks location validity, fetches inform data pages, downloads voice
 * bytes, fetches user cert status, fetches a batch P1 sign list and submits a list of its P1Sign
 * items, each as an RxJava Observable, and a view for the results.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.BatchP1Response;
import com.torromex.nurse.http.response.BooleanResponse;
import com.torromex.nurse.http.response.InformResponse;
import com.torromex.nurse.http.response.UserCertStatusResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public interface IInformContract extends IContract {

    interface IInformModel extends IModel {

        Observable<BooleanResponse> getValidLocation(String pinCode);

        Observable<InformResponse> getInformData(int type, String keyWord, int status, int page, String showId, int delFlag);

        Observable<byte[]> downloadVoice(String fileId);

        Observable<UserCertStatusResponse> fetchUserCertStatus();

        /**
         * Its BatchP1Response supplies the P1Sign element type that batchP1Sign takes.
         */
        Observable<BatchP1Response> getBatchP1Sign(String pinCode, List<String> noteIds);

        Observable<BaseResponse> batchP1Sign(List<BatchP1Response.P1Sign> list);

    }

    interface IInformView extends IView {

        void getValidLocationResult(BooleanResponse response, List<String> informIds);

        void getInformDataResult(InformResponse response);

        /**
         * Receives an inform and a local path, not the byte array that downloadVoice emits.
         */
        void downloadVoiceResult(InformResponse.Inform inform, String localPath);

        void fetchUserCertStatusResult(UserCertStatusResponse response);

        void batchP1SignResult(BaseResponse response);

    }

}
