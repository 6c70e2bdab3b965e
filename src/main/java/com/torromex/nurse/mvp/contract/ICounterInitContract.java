/*
 * Declares a model that uploads sign files and creates a counter-sign from a title, files,
 * recipients and options as RxJava Observables, and a view told when creation returns.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.entity.SignFile;
import com.torromex.nurse.entity.Signatory;
import com.torromex.nurse.http.response.AddMeetResponse;
import com.torromex.nurse.http.response.QueryFileListResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

public interface ICounterInitContract extends IContract {

    interface ICounterInitModel extends IModel {

        Observable<QueryFileListResponse> uploadSignFile(List<SignFile> files);

        Observable<AddMeetResponse> addCounterSign(String title, int meetCategory, List<SignFile> formFiles, List<Signatory> recipients, int type, String remark, int voiceEnable, String parentMeetId);

    }

    interface ICounterInitView extends IView {

        /**
         * Carries a finish flag beside the response, a value the model's Observable does not emit.
         */
        void addCounterSignResult(AddMeetResponse response, boolean finish);

    }

}
