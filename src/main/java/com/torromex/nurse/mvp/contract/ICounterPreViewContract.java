/*
 * Declares a model that fetches a sign file, sign targets, signets and a time value and submits a
 * signet and sign forms, each as an RxJava Observable, and a view with a callback for most of
 * these results.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.github.barteksc.pdfviewer.PDFView;
import com.torromex.nurse.entity.SignFiles;
import com.torromex.nurse.http.response.CounterMeetSignResponse;
import com.torromex.nurse.http.response.SignetResponse;
import com.torromex.nurse.http.response.StringResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import okhttp3.ResponseBody;

public interface ICounterPreViewContract extends IContract {

    interface ICounterPreViewModel extends IModel {

        Observable<ResponseBody> getSignFile(String fileId);

        /**
         * Its CounterMeetSignResponse.SignFile items are the element type that addMeetToSign takes
         * as forms.
         */
        Observable<CounterMeetSignResponse> getMeetToSign(String folderId, String signType, List<SignFiles> signFiles);

        Observable<SignetResponse> getSignet(String businessType);

        Observable<BaseResponse> addSignet(String formId, String businessType, int sealType, String sealId);

        Observable<StringResponse> getTime();

        Observable<BaseResponse> addMeetToSign(String formId, List<CounterMeetSignResponse.SignFile> forms);

    }

    interface ICounterPreViewView extends IView {

        void getSignFileResult(String url, int fileType);

        /**
         * Besides the SignetResponse it takes a PDFView.ICustom and a finish flag, neither of
         * which getSignet emits.
         */
        void getSignetResult(SignetResponse response, PDFView.ICustom customIcList, boolean finish);

        void addSignetResult(BaseResponse response);

        void getTimeResult(StringResponse response);

        void addMeetToSignResult(BaseResponse response);

    }

}
