/*
 * Carries one QrCode record as the response body: ten string fields stored and returned as given,
 * with no parsing, checks or derived values. QrCode is a static nested Serializable class, so it
 * can be serialized without the wrapper.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

public class QrCodeResponse extends BaseResponse {

    /**
     * Null until setBody runs; getBody returns the stored reference itself.
     */
    private QrCode body;

    @Override
    public String toString() {
        return "QrCodeResponse(body=" + this.getBody() + ")";
    }

    public void setBody(QrCode body) {
        this.body = body;
    }

    public QrCode getBody() {
        return this.body;
    }

    /**
     * Every field starts as null and stays so until its own setter runs; nothing ties callbackUrl,
     * requestId or the others together.
     */
    public static class QrCode implements Serializable {
        private String appId;
        private String busiCode;
        private String callbackUrl;
        private String envCode;
        private String envName;
        private String extParam;
        /**
         * Shares its name with the class, so getQrCode returns this string field, not a QrCode
         * object.
         */
        private String qrCode;
        private String requestId;
        /**
         * signedData and toSign are separate fields; nothing here derives one from the other.
         */
        private String signedData;
        private String toSign;

        @Override
        public String toString() {
            // Prints all ten fields in an order unlike the declarations, starting with envName, so
            // logging an instance writes signedData, toSign and qrCode out in full.
            return "QrCodeResponse.QrCode(envName=" + this.getEnvName() + ", envCode=" + this.getEnvCode() + ", callbackUrl=" + this.getCallbackUrl() + ", extParam=" + this.getExtParam() + ", toSign=" + this.getToSign() + ", requestId=" + this.getRequestId() + ", busiCode=" + this.getBusiCode() + ", signedData=" + this.getSignedData() + ", appId=" + this.getAppId() + ", qrCode=" + this.getQrCode() + ")";
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setBusiCode(String busiCode) {
            this.busiCode = busiCode;
        }

        public void setCallbackUrl(String callbackUrl) {
            this.callbackUrl = callbackUrl;
        }

        public void setEnvCode(String envCode) {
            this.envCode = envCode;
        }

        public void setEnvName(String envName) {
            this.envName = envName;
        }

        public void setExtParam(String extParam) {
            this.extParam = extParam;
        }

        public void setQrCode(String qrCode) {
            this.qrCode = qrCode;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public void setSignedData(String signedData) {
            this.signedData = signedData;
        }

        public void setToSign(String toSign) {
            this.toSign = toSign;
        }

        public String getEnvName() {
            return this.envName;
        }

        public String getEnvCode() {
            return this.envCode;
        }

        public String getCallbackUrl() {
            return this.callbackUrl;
        }

        public String getExtParam() {
            return this.extParam;
        }

        public String getToSign() {
            return this.toSign;
        }

        public String getRequestId() {
            return this.requestId;
        }

        public String getBusiCode() {
            return this.busiCode;
        }

        public String getSignedData() {
            return this.signedData;
        }

        public String getAppId() {
            return this.appId;
        }

        public String getQrCode() {
            return this.qrCode;
        }
    }
}
