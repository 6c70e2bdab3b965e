/*
 * Posts a login request whose only inner content is the current time. requestExec serializes a
 * TimeStampParam with WeJson, passes that JSON and key to d.a().a, and sends the result with
 * encryptedAESKey as a two-field JSON body. The reply reaches callback as LoginRequestEnResponse.
 */
package com.webank.mbank.ocr.net;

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

public class LoginRequestEn {

    private static final String TAG = "LoginRequestEn";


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
     * Package-private holder for the single timestamp field. toString returns the raw value so
     * that it can go straight into the log.
     */
    static class TimeStampParam {

        public String unixTimeStamp;

        @Override
        public String toString() {
            return unixTimeStamp;
        }
    }

    public static class Result implements Serializable {
        public String code;
        public String msg;
        public String bizSeqNo;

        public String authProtocolVersion;
        public String needAuth;
        public String protocolName;
        public String protocolCorpName;
        public String csrfToken;
    }

    /**
     * Type handed to callback; it has the same four fields as the reply types of the recognition
     * requests in this package.
     */
    public static class LoginRequestEnResponse implements Serializable {
        public String msg;
        public String code;
        public String bizSeqNo;
        public String enMsg;
    }

    /**
     * 加密的登录接口
     */
    public static void requestExec(WeOkHttp weOkHttp, String urlSuffix, String key, String encryptedAESKey, final WeReq.Callback<LoginRequestEnResponse> callback) {
        RequestParamEn encryPost = new RequestParamEn();
        TimeStampParam timeStampParam = new TimeStampParam();
        timeStampParam.unixTimeStamp = String.valueOf(System.currentTimeMillis());
        // The payload is the current time in milliseconds as a decimal string, set just before
        // serialization.
        String wehttpEnpost = new WeJson().toJson(timeStampParam);

        WLogger.d(TAG, "登录接口加密前参数："+timeStampParam.toString());
        String encryptedData = null;
        try {
            // If this throws, encryptedData stays null and the body is still posted with a null
            // requestBody.
            encryptedData = d.a().a(wehttpEnpost, key);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "encry request failed:" + e.getMessage());
        }
        encryPost.requestBody = encryptedData;
        WLogger.d(TAG, "登录接口加密后参数："+encryptedData);
        WLogger.d(TAG, "登录接口加密后AESKey："+encryptedAESKey);
        // encryptedAESKey is sent exactly as passed in; key is used only in the d.a().a call and
        // is not put in the body.
        encryPost.encryptedAESKey = encryptedAESKey;
        weOkHttp.post(urlSuffix)
                .body(encryPost)
                .execute(callback);
    }


}
