/*
 * Builds and posts a vehicle license recognition request. requestExec fills RequestParam from
 * Param's static getters, the current time and the Base64 text of the file at url. It serializes
 * the object with WeJson, passes the JSON and key to d.a().a, and posts the result with
 * encryptedAESKey as a two-field JSON body. The reply reaches callback as
 * GetVehicleLicenseResultResponseEn. Failures in reading or in d.a().a are printed and the request
 * still goes out with null in that field.
 */
package com.webank.mbank.ocr.net;

import android.util.Base64;

import com.webank.mbank.ocr.tools.Utils;
import com.webank.mbank.ocr.tools.d;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.mbank.wejson.WeJson;
import com.webank.normal.net.BaseParam;
import com.webank.normal.tools.WLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetVehicleLicenseResultEn {

    private static final String TAG = "GetVehicleLicenseResult";

    /**
     * orderNo and vehicleLicenseSide are read from Param when the object is built; requestExec
     * reads them again and overwrites both.
     */
    public static class RequestParam extends Param {
        public String orderNo = getOrderNo();
        public String deviceInfo;
        public String ocrId;
        public String vehicleLicenseSide = getVehicleLicenseSide();
        public String base64String;
        public String unixTimeStamp;

        public RequestParam() {
            super();
        }

        /**
         * This map has ocrId and vehicleLicenseSide but not base64String. requestExec serializes
         * with WeJson instead, so this method does not decide what is sent.
         */
        @Override
        public String toJson() {
            Map<String, Object> params = new HashMap<>();
            params.put("orderNo", orderNo);
            params.put("deviceInfo", deviceInfo);
            params.put("vehicleLicenseSide", vehicleLicenseSide);
            params.put("unixTimeStamp", unixTimeStamp);
            params.put("ocrId", ocrId);
            JSONObject jsonObject = new JSONObject(params);
            return jsonObject.toString();
        }

        /**
         * Leaves out base64String and unixTimeStamp, so the log line holds neither the image nor
         * the time.
         */
        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("RequestParam{");
            sb.append("orderNo='").append(orderNo).append('\'');
            sb.append(", deviceInfo='").append(deviceInfo).append('\'');
            sb.append(", ocrId='").append(ocrId).append('\'');
            sb.append(", vehicleLicenseSide='").append(vehicleLicenseSide).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    public static class RequestParamEn extends BaseParam {
        public String requestBody;
        public String encryptedAESKey;

        @Override
        public String toJson() {
            Map<String, Object> params = new HashMap<>();
            params.put("encryptedAESKey", encryptedAESKey);
            params.put("requestBody", requestBody);
            JSONObject jsonObject = new JSONObject(params);
            return jsonObject.toString();
        }
    }

    /**
     * 加密接口的返回结构体
     */
    public static class GetVehicleLicenseResultResponseEn implements Serializable {
        public String msg;
        public String code;
        public String bizSeqNo;
        public String enMsg;
    }

    /**
     * 进行加密上传文件，然后获取结果
     */
    public static void requestExec(WeOkHttp weOkHttp, String urlSuffix, String key, String encryptedAESKey, String url, final WeReq.Callback<GetVehicleLicenseResultResponseEn> callback) {
        RequestParamEn encryPost = new RequestParamEn();
        RequestParam request = new RequestParam();
        request.deviceInfo = Param.getDeviceInfo();
        request.orderNo = Param.getOrderNo();
        request.ocrId = Param.getOcrId();
        // Read again at send time, so the side set in Param just before this call is the one that
        // is sent.
        request.vehicleLicenseSide = Param.getVehicleLicenseSide();
        request.unixTimeStamp = String.valueOf(System.currentTimeMillis());

        try {

            byte[] fileBytes = Utils.fileToByte(url);
            request.base64String = Base64.encodeToString(fileBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            // Only printed to stderr, with no WLogger entry; base64String stays null and the
            // request proceeds.
            e.printStackTrace();
        }
        String wehttpEnpost = new WeJson().toJson(request);
        WLogger.d(TAG, "行驶证加密前参数：" + request.toString());
        String encryptedData = null;
        try {
            encryptedData = d.a().a(wehttpEnpost, key);
        } catch (Exception e) {
            // On failure encryptedData stays null and is posted as the requestBody, with nothing
            // logged but the stack trace.
            e.printStackTrace();
        }
        encryPost.requestBody = encryptedData;
        encryPost.encryptedAESKey = encryptedAESKey;
        WLogger.d(TAG, "行驶证加密后参数：" + encryptedData);
        WLogger.d(TAG, "行驶证加密后AESKey：" + encryptedAESKey);
        weOkHttp.post(urlSuffix)
                .body(encryPost)
                .execute(callback);
    }
}
