/*
 * Carries a response body of one CertUrl, a flat holder of fourteen text values, on top of the
 * shared BaseResponse fields. Each CertUrl value is set and read through a plain setter and getter
 * pair with no checks or conversion, so any text that is set, including null or empty, is returned
 * as is. The two toString methods nest: the outer one prints the body through the inner one, which
 * lists every field in declaration order.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

public class CertUrlResponse extends BaseResponse {

    /**
     * Null until setBody is called, and getBody returns it unchanged, so callers must check for
     * null before reading any CertUrl field.
     */
    private CertUrl body;

    public void setBody(CertUrl body) {
        this.body = body;
    }

    public CertUrl getBody() {
        return body;
    }

    @Override
    public String toString() {
        // String concatenation calls the body's own toString, so the result embeds the full
        // CertUrl listing, and a null body prints as the word null instead of failing.
        return "CertUrlResponse(body=" + this.getBody() + ")";
    }

    /**
     * Unlike the nested types in the neighbouring response classes, CertUrl does not implement
     * Serializable. It holds only String fields with no initial values, so any field that is never
     * set stays null.
     */
    public static class CertUrl {
        private String webToken;
        private String url;
        /**
         * Kept as text, and nothing here parses or compares it, so any time format or ordering is
         * up to whoever reads the value.
         */
        private String expireTime;
        private String requestId;
        private String entityId;
        private String businessType;
        private String signType;
        private String signP7;
        private String toSignEncoding;
        private String signUrl;
        private String signCertSn;
        private String signCertBase64;
        private String signBatchId;
        /**
         * Held as one String, and any structure inside it is left for the caller to parse.
         */
        private String signResultInfos;

        public void setBusinessType(String businessType) {
            this.businessType = businessType;
        }

        public void setEntityId(String entityId) {
            this.entityId = entityId;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public void setSignBatchId(String signBatchId) {
            this.signBatchId = signBatchId;
        }

        public void setSignCertBase64(String signCertBase64) {
            this.signCertBase64 = signCertBase64;
        }

        public void setSignCertSn(String signCertSn) {
            this.signCertSn = signCertSn;
        }

        public void setSignP7(String signP7) {
            this.signP7 = signP7;
        }

        public void setSignResultInfos(String signResultInfos) {
            this.signResultInfos = signResultInfos;
        }

        public void setSignType(String signType) {
            this.signType = signType;
        }

        public void setSignUrl(String signUrl) {
            this.signUrl = signUrl;
        }

        public void setToSignEncoding(String toSignEncoding) {
            this.toSignEncoding = toSignEncoding;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWebToken(String webToken) {
            this.webToken = webToken;
        }

        @Override
        public String toString() {
            // Lists every field through its getter in declaration order. Null fields print as
            // null, and long values such as signCertBase64 appear in full, so the result can be
            // very long.
            return "CertUrlResponse.CertUrl(webToken=" + this.getWebToken() + ", url=" + this.getUrl() + ", expireTime=" + this.getExpireTime() + ", requestId=" + this.getRequestId() + ", entityId=" + this.getEntityId() + ", businessType=" + this.getBusinessType() + ", signType=" + this.getSignType() + ", signP7=" + this.getSignP7() + ", toSignEncoding=" + this.getToSignEncoding() + ", signUrl=" + this.getSignUrl() + ", signCertSn=" + this.getSignCertSn() + ", signCertBase64=" + this.getSignCertBase64() + ", signBatchId=" + this.getSignBatchId() + ", signResultInfos=" + this.getSignResultInfos() + ")";
        }

        public String getWebToken() {
            return webToken;
        }

        public String getUrl() {
            return url;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public String getRequestId() {
            return requestId;
        }

        public String getEntityId() {
            return entityId;
        }

        public String getBusinessType() {
            return businessType;
        }

        public String getSignType() {
            return signType;
        }

        public String getSignP7() {
            return signP7;
        }

        public String getToSignEncoding() {
            return toSignEncoding;
        }

        public String getSignUrl() {
            return signUrl;
        }

        public String getSignCertSn() {
            return signCertSn;
        }

        public String getSignCertBase64() {
            return signCertBase64;
        }

        public String getSignBatchId() {
            return signBatchId;
        }

        public String getSignResultInfos() {
            return signResultInfos;
        }
    }
}
