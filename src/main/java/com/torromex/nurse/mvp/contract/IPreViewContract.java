/*
 * Contract for the file preview screen and its consent form signing. The model loads the preview
 * file as a Bitmap and makes the signature and detail requests, while the view receives the
 * network results.
 */
package com.torromex.nurse.mvp.contract;

import android.content.Context;
import android.graphics.Bitmap;

import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.InformSignDetailRes;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.base.IContract;

import io.reactivex.Observable;

/**
 * <pre>
 *     desc   : 文件预览页面MVP接口
 * </pre>
 */
public interface IPreViewContract extends IContract {

    /**
     * No callback here accepts the Bitmap produced by getPreViewData.
     */
    interface IPreViewView extends IView {

        //获取知情同意书签名图片结果
        void getConsentSignResult(StringResponse response);

        //签名知情同意书结果
        void doConsentSignResult(BaseResponse response);

        //获取知情同意书详情结果
        void doSignDetailResult(InformSignDetailRes res);
    }

    /**
     * getPreViewData needs a Context because PreViewModel loads the source through Glide with it.
     */
    interface IPreViewModel extends IModel {

        //获取预览文件
        Observable<Bitmap> getPreViewData(Context context, String source);

        //获取知情同意书签名
        Observable<StringResponse> getConsentSign(String id, String doctorSign);

        //签名知情同意书
        Observable<BaseResponse> doConsentSign(String id, String patientSign);

        //获取知情同意书详情
        Observable<InformSignDetailRes> getInformDetailInfo(String id);
    }
}
