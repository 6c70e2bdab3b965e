/*
 * Builds the two requests that start a countersign: a multipart upload of local PDF files and a
 * JSON body describing the meeting. Both read the token stored under TOKEN in SPUtil and hand it
 * to a new Api proxy. The two methods are separate calls, and nothing here links the upload result
 * to the meeting request.
 */
package com.torromex.nurse.mvp.model;

import android.util.ArrayMap;

import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.util.SPUtil;

import com.alibaba.fastjson.JSON;
import com.torromex.nurse.entity.SignFile;
import com.torromex.nurse.entity.Signatory;
import com.torromex.nurse.http.Api;
import com.torromex.nurse.http.response.AddMeetResponse;
import com.torromex.nurse.http.response.QueryFileListResponse;
import com.torromex.nurse.mvp.contract.ICounterInitContract;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CounterInitModel implements ICounterInitContract.ICounterInitModel {

    @Override
    public Observable<AddMeetResponse> addCounterSign(String meetingName, int meetingType, List<SignFile> signFiles, List<Signatory> addServerPersons, int signatureTimes, String expireTime, int isNoticeEsign, String defence) {
        Map<String, Object> param = new ArrayMap<>();
        param.put("meetingName", meetingName);
        param.put("initType", meetingType);
        param.put("signFiles", signFiles);
        param.put("signPersons", addServerPersons);
        param.put("signOrder", signatureTimes);
        param.put("deadline", expireTime);
        param.put("smsNotify", isNoticeEsign);
        param.put("remark", defence);
        RequestBody requestBody = RequestBody.create(JSON.toJSONString(param), MediaType.parse("application/json;charset=UTF-8"));
        return RetrofitUtils.getRetrofit().create(Api.class).addCounterSign(SPUtil.get("TOKEN", String.class), requestBody);
    }

    /**
     * 文件上传
     */
    @Override
    public Observable<QueryFileListResponse> uploadSignFile(List<SignFile> signFiles) {
        // An empty signFiles list gives an empty parts list, which is still passed to the upload
        // call.
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (SignFile file : signFiles) {
            // getFileName is used as a path on the device. The form field is always named file,
            // and the sent filename is the last path segment, so /sdcard/x/a.pdf goes up as a.pdf.
            File tmpFile = new File(file.getFileName());
            // Every part is labelled application/pdf whatever the file holds. OkHttp opens the
            // file only when the body is written, so a missing path fails during the request, not
            // here.
            RequestBody fileBody = RequestBody.create(tmpFile, MediaType.parse("application/pdf"));
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", tmpFile.getName(), fileBody);
            parts.add(part);
        }

        return RetrofitUtils.getRetrofit().create(Api.class).uploadSignFile(SPUtil.get("TOKEN", String.class), parts);
    }

    @Override
    public void onDestroy() {

    }
}
