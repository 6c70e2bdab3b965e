/*
 * Declares a main model and view: the model fetches Summery data, user info, a cert, hospital
 * data, Dun init data and protocol records and saves a protocol record, each as an RxJava
 * Observable, and the view has one callback per kind of result.
 */
package com.torromex.nurse.mvp.contract;

import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mvp.IContract;

import com.torromex.nurse.http.response.CertResponse;
import com.torromex.nurse.http.response.CheckPRResponse;
import com.torromex.nurse.http.response.DunInitResponse;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.http.response.LoginResponse;
import com.torromex.nurse.http.response.ProtocolResponse;
import com.torromex.nurse.http.response.SummeryResponse;

import io.reactivex.rxjava3.core.Observable;

public interface IMainContract extends IContract {

    interface IMainModel extends IModel {

        Observable<SummeryResponse> getSummeryData();

        Observable<LoginResponse> doGetUserInfo(String userId);

        Observable<CertResponse> getCert();

        Observable<HospitalResponse> getHospital();

        Observable<DunInitResponse> getDunInit();

        Observable<CheckPRResponse> checkProtocolRecord();

        Observable<ProtocolResponse> getNurseProtocol(String protocolId);

        /**
         * Two saveProtocolRecord overloads take four and five strings; both emit BaseResponse and
         * so fit the single saveProtocolRecordResult callback.
         */
        Observable<BaseResponse> saveProtocolRecord(String noCheck, String userSign, String type, String protocolId);

        Observable<BaseResponse> saveProtocolRecord(String signId, String userSign, String version, String agree, String protoId);

    }

    interface IMainView extends IView {

        /**
         * Receives the SummeryResponse from getSummeryData; unlike the other callbacks its name
         * lacks a Result suffix.
         */
        void getSummeryData(SummeryResponse response);

        void doGetUserInfoResult(LoginResponse response);

        void getCertResult(CertResponse response);

        /**
         * Receives the HospitalResponse that getHospital emits.
         */
        void configResult(HospitalResponse response);

        void getDunInitResult(DunInitResponse response);

        void checkProtocolRecordResult(CheckPRResponse response);

        void getProtocolResult(ProtocolResponse response);

        void saveProtocolRecordResult(BaseResponse response);

    }

}
