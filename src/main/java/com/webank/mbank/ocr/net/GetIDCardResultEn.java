/*
 * Builds and posts an ID card recognition request. requestExec fills RequestParamCipher with
 * device info, order number, ocrId, card side, a timestamp, the retCrop setting and the Base64
 * text of the image at url. It serializes that with WeJson, passes the JSON and key to d.a().a,
 * and posts the result with encryptedAESKey as a two-field JSON body. The reply goes to callback
 * as GetIDCardResultEnResponse.
 */
package com.webank.mbank.ocr.net;

import android.util.Base64;

import com.webank.mbank.ocr.tools.Utils;
import com.webank.mbank.ocr.tools.WbCloudOcrConfig;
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
 * 新的加密方式获取在线结果
 */

public class GetIDCardResultEn {

    private static final String TAG = "GetIDCardResultEncode";

    public static class RequestParamEn extends BaseParam {
        public String requestBody;
        public String encryptedAESKey;

        /**
         * Only these two keys appear in the posted body; every other field is carried inside
         * requestBody.
         */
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
     * 加密的返回结构体
     */
    public static class GetIDCardResultEnResponse implements Serializable {
        public String msg;
        public String code;
        public String bizSeqNo;
        public String enMsg;
    }

    public static void requestExec(WeOkHttp weOkHttp, String urlSuffix, String key, String encryptedAESKey, boolean isFront, String url, final WeReq.Callback<GetIDCardResultEnResponse> callback) {
        RequestParamEn encryPost = new RequestParamEn();

        RequestParamCipher request = new RequestParamCipher();
        request.deviceInfo = Param.getDeviceInfo();
        request.orderNo = Param.getOrderNo();
        // "0" is sent for the front side and "1" for any other.
        request.idType = isFront ? "0" : "1";
        request.ocrId = Param.getOcrId();
        request.unixTimeStamp = String.valueOf(System.currentTimeMillis());
        // Read from the config singleton at call time, so a later change does not affect a request
        // already built.
        request.retCrop = WbCloudOcrConfig.getInstance().isRetCrop();
        try {
            byte[] fileBytes = Utils.fileToByte(url);
            request.base64String = Base64.encodeToString(fileBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String wehttpEnpost = new WeJson().toJson(request);

        WLogger.d(TAG, "身份证加密前参数：" + request.toString());
        String encryptedData = null;
        try {
            // If this throws, encryptedData stays null and the post goes out with a null
            // requestBody.
            encryptedData = d.a().a(wehttpEnpost, key);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "GetIDCardResultEnNew request failed:" + e.getMessage());
        }
        encryPost.requestBody = encryptedData;
        encryPost.encryptedAESKey = encryptedAESKey;

        WLogger.d(TAG, "身份证加密后参数：" + encryptedData);
        WLogger.d(TAG, "身份证加密后参数AESKey：" + encryptedAESKey);

        weOkHttp.post(urlSuffix)
                .body(encryPost)
                .execute(callback);
    }


}
