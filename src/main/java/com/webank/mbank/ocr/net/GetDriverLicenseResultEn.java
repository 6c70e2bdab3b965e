/*
 * Builds and posts a driver license recognition request. requestExec fills RequestParam from
 * Param's static getters, the current time and the Base64 text of the file at url. It serializes
 * the object with WeJson, passes that JSON and key to d.a().a, and posts the result with
 * encryptedAESKey in a two-field JSON body. The reply goes to callback as
 * GetDriverLicenseResultResponseEn. Errors from reading the file or from d.a().a are logged, and
 * the request is sent anyway with null in that field.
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

/**
 * 使用加密的方式开启驾驶证识别
 */

public class GetDriverLicenseResultEn {

    private static final String TAG = "GetDriverLicenseResultE";

    /**
     * Inner request fields. orderNo is read from Param once when the object is built and again by
     * requestExec.
     */
    public static class RequestParam extends Param {
        public String orderNo = getOrderNo();
        /**
         * Fixed at "0"; requestExec does not set it.
         */
        public String channel = "0";
        public String deviceInfo;
        public String base64String;
        public String unixTimeStamp;

        public RequestParam() {
            super();
        }

        /**
         * This map leaves out base64String. requestExec serializes with WeJson rather than calling
         * this method, so what reaches the wire depends on WeJson and not on this list.
         */
        @Override
        public String toJson() {
            Map<String, Object> params = new HashMap<>();
            params.put("orderNo", orderNo);
            params.put("deviceInfo", deviceInfo);
            params.put("channel", channel);
            params.put("unixTimeStamp", unixTimeStamp);
            JSONObject jsonObject = new JSONObject(params);
            return jsonObject.toString();
        }

        /**
         * base64String is left out, so the debug log holds no image data.
         */
        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("RequestParam{");
            sb.append("orderNo='").append(orderNo).append('\'');
            sb.append(", deviceInfo='").append(deviceInfo).append('\'');
            sb.append(", channel='").append(channel).append('\'');
            sb.append(", unixTimeStamp='").append(unixTimeStamp).append('\'');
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

    public static class GetDriverLicenseResultResponseEn implements Serializable {
        public String msg;
        public String code;
        public String bizSeqNo;
        public String enMsg;
    }

    /**
     * 加密且带orderNo获取在线结果
     */
    public static void requestExec(WeOkHttp weOkHttp, String urlSuffix, String key, String encryptedAESKey, String url, final WeReq.Callback<GetDriverLicenseResultResponseEn> callback) {
        RequestParamEn encryPost = new RequestParamEn();
        RequestParam post = new RequestParam();
        post.deviceInfo = Param.getDeviceInfo();
        post.orderNo = Param.getOrderNo();
        post.unixTimeStamp = String.valueOf(System.currentTimeMillis());
        // This is replaced when fileToByte succeeds; on failure base64String stays null and the
        // request is still built.
        byte[] fileBytes = new byte[0];

        try {
            fileBytes = Utils.fileToByte(url);
            post.base64String = Base64.encodeToString(fileBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.d(TAG, "GetDriverLicenseResultEn encodeToString exception:" + e.toString());
        }
        // Uses WeJson on the whole object, not the toJson override above.
        String wehttpEnpost = new WeJson().toJson(post);
        WLogger.d(TAG, "驾驶证加密前参数：" + post.toString());
        String encryptedData = null;
        try {
            // On an exception encryptedData stays null and is posted as the requestBody.
            encryptedData = d.a().a(wehttpEnpost, key);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "encry request failed:" + e.getMessage());
        }
        encryPost.requestBody = encryptedData;
        encryPost.encryptedAESKey = encryptedAESKey;
        WLogger.d(TAG, "驾驶证加密后参数：" + encryptedData);
        WLogger.d(TAG, "驾驶证加密后AESKey：" + encryptedAESKey);

        // The server reply, or an error, is delivered only to callback.
        weOkHttp.post(urlSuffix)
                .body(encryPost)
                .execute(callback);
    }

}
