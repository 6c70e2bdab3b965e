/*
 * Builds and posts a bank card recognition request. requestExec reads the image at url and puts
 * its Base64 text, with device info, order number and a timestamp, into RequestParam. It
 * serializes that with WeJson, passes the JSON and key to d.a().a, and sends the result together
 * with encryptedAESKey as a two-field JSON body. The reply reaches callback as
 * GetBankCardResultEnResponse. A failure while reading the file or in d.a().a is logged and the
 * request is still sent, with null in the affected field.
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
 * 加密的方式进行银行卡识别
 */

public class GetBankCardResultEn {
    private static final String TAG = "GetIDCardResultEncode";

    public static class RequestParam {

        public String orderNo;
        public String unixTimeStamp;
        public String deviceInfo;
        public String base64String;
        /**
         * Sent as "0" by default; requestExec never changes it.
         */
        public String force = "0";

        /**
         * Leaves out base64String, so the log line before sending carries no image data.
         */
        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("RequestParam{");
            sb.append(", orderNo='").append(orderNo).append('\'');
            sb.append(", unixTimeStamp='").append(unixTimeStamp).append('\'');
            sb.append(", deviceInfo='").append(deviceInfo).append('\'');
            sb.append(", force='").append(force).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 加密的返回结构体
     */
    public static class GetBankCardResultEnResponse implements Serializable {
        public String msg;
        public String code;
        public String bizSeqNo;
        public String enMsg;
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
     * 加密调用获取识别结果
     */
    public static void requestExec(WeOkHttp weOkHttp, String urlSuffix, String key, String encryptedAESKey, String url, final WeReq.Callback<GetBankCardResultEnResponse> callback) {
        RequestParamEn encryPost = new RequestParamEn();
        RequestParam post = new RequestParam();
        post.deviceInfo = Param.getDeviceInfo();
        post.orderNo = Param.getOrderNo();
        post.unixTimeStamp = String.valueOf(System.currentTimeMillis());
        // This empty array is replaced when fileToByte succeeds. If it throws, base64String stays
        // null and the image is missing from the request.
        byte[] fileBytes = new byte[0];

        try {
            fileBytes = Utils.fileToByte(url);
            post.base64String = Base64.encodeToString(fileBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.d(TAG, "GetBankCardResultEn encodeToString exception:" + e.toString());
        }
        String orignalData = new WeJson().toJson(post);
        String encryptedData = null;
        WLogger.d(TAG, "银行卡加密前参数：" + post.toString());
        try {
            // If this throws, encryptedData stays null and the post still goes out with a null
            // requestBody.
            encryptedData = d.a().a(orignalData, key);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "encry request failed:" + e.getMessage());
        }
        encryPost.requestBody = encryptedData;
        encryPost.encryptedAESKey = encryptedAESKey;
        WLogger.d(TAG, "银行卡加密后参数：" + encryptedData);
        WLogger.d(TAG, "银行卡加密后AESKey：" + encryptedAESKey);

        // The result arrives only through callback; nothing is returned to the caller.
        weOkHttp.post(urlSuffix)
                .body(encryPost)
                .execute(callback);
    }


}
