/*
 * Carries a response whose body is a single FaceParam made of seven String fields. The fields are
 * filled through setters and read back through getters, with no checks or conversion in between.
 * The response holds the FaceParam by reference, so a change made to the object returned by
 * getBody() also shows in the response. Both toString methods are built from the getters, and the
 * outer one embeds the inner one's text.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

/**
 * 人脸识别参数
 */
public class FaceParamResponse extends BaseResponse {


    /**
     * Each field starts as null and stays null until its setter runs. The class is Serializable,
     * and all of its fields are Strings.
     */
    public static class FaceParam implements Serializable {
        private String faceId;
        private String sign;
        private String license;
        private String appId;
        private String userId;
        private String nonce;
        private String orderNo;

        @Override
        public String toString() {
            // String concatenation prints a null field as the text null, so an unset orderNo gives
            // "orderNo=null)" instead of throwing.
            return "FaceParamResponse.FaceParam(faceId=" + this.getFaceId() + ", sign=" + this.getSign() + ", license=" + this.getLicense() + ", appId=" + this.getAppId() + ", userId=" + this.getUserId() + ", nonce=" + this.getNonce() + ", orderNo=" + this.getOrderNo() + ")";
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setFaceId(String faceId) {
            this.faceId = faceId;
        }

        public void setLicense(String license) {
            this.license = license;
        }

        public void setNonce(String nonce) {
            this.nonce = nonce;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getFaceId() {
            return this.faceId;
        }

        public String getSign() {
            return sign;
        }

        public String getLicense() {
            return license;
        }

        public String getAppId() {
            return appId;
        }

        public String getUserId() {
            return userId;
        }

        public String getNonce() {
            return nonce;
        }

        public String getOrderNo() {
            return orderNo;
        }
    }

    private FaceParam body;

    @Override
    public String toString() {
        // Prints only body and does not call super.toString(), so nothing from BaseResponse
        // appears; a null body prints as body=null.
        return "FaceParamResponse(body=" + this.getBody() + ")";
    }

    public void setBody(FaceParam body) {
        this.body = body;
    }

    public FaceParam getBody() {
        return this.body;
    }
}
