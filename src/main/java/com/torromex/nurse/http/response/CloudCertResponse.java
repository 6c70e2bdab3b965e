/*
 * Carries a list of CloudCert records as the response body, each holding certificate-related text
 * fields plus one enableUpdate flag. Values pass through plain setters and getters with no parsing
 * or checks. The outer toString prints the list, which calls each record's toString in turn.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class CloudCertResponse extends BaseResponse {
    /**
     * Null until setBody is called. An empty list and a null body are different states, and
     * getBody returns the stored list reference itself.
     */
    private List<CloudCert> body;

    @Override
    public String toString() {
        return "CloudCertResponse(body=" + this.getBody() + ")";
    }

    public void setBody(List<CloudCert> body) {
        this.body = body;
    }

    public List<CloudCert> getBody() {
        return body;
    }

    public static class CloudCert implements Serializable {
        private String sn;
        private String subject;
        /**
         * notBefore and notAfter are plain strings, so validity windows are neither parsed nor
         * compared here. Any date check has to parse them first.
         */
        private String notBefore;
        private String notAfter;
        private String realName;
        private String idCardNumber;
        private String issuerDn;
        private String createTime;
        /**
         * A primitive boolean, so it reads false until setEnableUpdate is called.
         */
        private boolean enableUpdate;

        @Override
        public String toString() {
            // Prints realName and idCardNumber along with every other field in declaration order,
            // so the text includes every stored value.
            return "CloudCertResponse.CloudCert(sn=" + this.getSn() + ", subject=" + this.getSubject() + ", notBefore=" + this.getNotBefore() + ", notAfter=" + this.getNotAfter() + ", realName=" + this.getRealName() + ", idCardNumber=" + this.getIdCardNumber() + ", issuerDn=" + this.getIssuerDn() + ", createTime=" + this.getCreateTime() + ", enableUpdate=" + this.isEnableUpdate() + ")";
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setEnableUpdate(boolean enableUpdate) {
            this.enableUpdate = enableUpdate;
        }

        public void setIdCardNumber(String idCardNumber) {
            this.idCardNumber = idCardNumber;
        }

        public void setIssuerDn(String issuerDn) {
            this.issuerDn = issuerDn;
        }

        public void setNotAfter(String notAfter) {
            this.notAfter = notAfter;
        }

        public void setNotBefore(String notBefore) {
            this.notBefore = notBefore;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getSn() {
            return sn;
        }

        public String getSubject() {
            return subject;
        }

        public String getNotBefore() {
            return notBefore;
        }

        public String getNotAfter() {
            return notAfter;
        }

        public String getRealName() {
            return realName;
        }

        public String getIdCardNumber() {
            return idCardNumber;
        }

        public String getIssuerDn() {
            return issuerDn;
        }

        public String getCreateTime() {
            return createTime;
        }

        public boolean isEnableUpdate() {
            return enableUpdate;
        }
    }
}
