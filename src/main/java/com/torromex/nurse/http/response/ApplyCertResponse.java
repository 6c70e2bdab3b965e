/*
 * Response type whose body is a Cert holding nine string fields, each stored by a setter and
 * returned unchanged by its getter, with no checks or conversion between them. Unlike the sibling
 * responses, the body class is named Cert, so callers refer to ApplyCertResponse.Cert rather than
 * a Body type. toString on the response embeds Cert.toString, giving one line with every field.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

public class ApplyCertResponse extends BaseResponse {

    @Override
    public String toString() {
        return "ApplyCertResponse(body=" + getBody() + ")";
    }

    /**
     * Takes a Cert rather than a Body; passing null leaves getBody returning null and toString
     * printing body=null.
     */
    public void setBody(Cert body) {
        this.body = body;
    }

    public Cert getBody() {

        return body;
    }

    private Cert body;

    public static class Cert implements Serializable {

        /**
         * Prints all nine fields in a fixed order (id, sn, encKey, protectedType, padding,
         * encCert, signCert, parameter, symAlg), which differs from the order of the setters and
         * field declarations; unset fields show as null.
         */
        @Override
        public String toString() {
            return "ApplyCertResponse.Cert(id=" + getId() + ", sn=" + getSn() +
                    ", encKey=" + getEncKey() + ", protectedType=" + getProtectedType() + ", padding=" + getPadding()
                    + ", encCert=" + getEncCert() + ", signCert=" + getSignCert() + ", parameter=" + getParameter() + ", symAlg=" + getSymAlg() + ")";
        }

        public void setEncCert(String encCert) {
            this.encCert = encCert;
        }

        public void setEncKey(String encKey) {
            this.encKey = encKey;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPadding(String padding) {
            this.padding = padding;
        }

        public void setParameter(String parameter) {
            this.parameter = parameter;
        }

        public void setProtectedType(String protectedType) {
            this.protectedType = protectedType;
        }

        public void setSignCert(String signCert) {
            this.signCert = signCert;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public void setSymAlg(String symAlg) {
            this.symAlg = symAlg;
        }

        /**
         * The fields are declared in two groups, id to encKey here and the rest below the getters;
         * the split has no effect on behaviour.
         */
        private String id;
        private String sn;
        private String encKey;

        public String getId() {
            return id;
        }

        public String getSn() {
            return sn;
        }

        public String getEncKey() {
            return encKey;
        }

        public String getProtectedType() {
            return protectedType;
        }

        public String getPadding() {
            return padding;
        }

        public String getEncCert() {
            return encCert;
        }

        public String getSignCert() {
            return signCert;
        }

        public String getParameter() {
            return parameter;
        }

        public String getSymAlg() {
            return symAlg;
        }

        private String protectedType;
        private String padding;
        private String encCert;
        private String signCert;
        private String parameter;
        private String symAlg;
    }
}
