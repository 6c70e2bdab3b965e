/*
 * Response type whose body is a list of AuthRData records, each holding nine strings and a boolean
 * terminate, stored by setters and returned unchanged by getters. The record has the same fields
 * as AuthIResponse.AuthIData, and another class named AuthRData exists in AuthRDataResponse with
 * different fields, so code using both must qualify them by their outer class. toString on the
 * response prints the list, which calls each record's toString.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class AuthRResponse extends BaseResponse {

    @Override
    public String toString() {
        return "AuthRResponse(body=" + getBody() + ")";
    }

    /**
     * Stores the caller's list reference without copying it; null prints as body=null.
     */
    public void setBody(List<AuthRData> body) {
        this.body = body;
    }

    public List<AuthRData> getBody() {

        return body;
    }

    private List<AuthRData> body;

    public static class AuthRData implements Serializable {
        public void setAuthorizedDeadline(String authorizedDeadline) {
            this.authorizedDeadline = authorizedDeadline;
        }

        public void setAuthorizedTime(String authorizedTime) {
            this.authorizedTime = authorizedTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLicenseeName(String licenseeName) {
            this.licenseeName = licenseeName;
        }

        public void setLicenseeNo(String licenseeNo) {
            this.licenseeNo = licenseeNo;
        }

        public void setLicenseePhone(String licenseePhone) {
            this.licenseePhone = licenseePhone;
        }

        public void setLicensorName(String licensorName) {
            this.licensorName = licensorName;
        }

        public void setLicensorNo(String licensorNo) {
            this.licensorNo = licensorNo;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        /**
         * terminate is a primitive boolean here, defaulting to false, whereas
         * AuthRDataResponse.AuthRData keeps terminate as a String that can be null.
         */
        public void setTerminate(boolean terminate) {
            this.terminate = terminate;
        }

        /**
         * Prints id first, then the licensor, licensee, time and deadline fields, then signature
         * and terminate; this order differs from the alphabetical order of the setters and from
         * AuthIResponse.AuthIData.toString.
         */
        @Override
        public String toString() {
            return "AuthRResponse.AuthRData(id=" + getId() + ", licensorName=" + getLicensorName() +
                    ", licensorNo=" + getLicensorNo() + ", licenseeName=" + getLicenseeName() +
                    ", licenseeNo=" + getLicenseeNo() + ", licenseePhone=" + getLicenseePhone() +
                    ", authorizedTime=" + getAuthorizedTime() + ", authorizedDeadline=" + getAuthorizedDeadline() +
                    ", signature=" + getSignature() + ", terminate=" + isTerminate() + ")";
        }

        /**
         * id is declared apart from the other fields, above the getters; field order in Java has
         * no effect on the getters or on toString.
         */
        private String id;

        public String getId() {
            return id;
        }

        public String getLicensorName() {
            return licensorName;
        }

        public String getLicensorNo() {
            return licensorNo;
        }

        public String getLicenseeName() {
            return licenseeName;
        }

        public String getLicenseeNo() {
            return licenseeNo;
        }

        public String getLicenseePhone() {
            return licenseePhone;
        }

        public String getAuthorizedTime() {
            return authorizedTime;
        }

        public String getAuthorizedDeadline() {
            return authorizedDeadline;
        }

        public String getSignature() {
            return signature;
        }

        public boolean isTerminate() {
            return terminate;
        }

        private String licensorName;
        private String licensorNo;
        private String licenseeName;
        private String licenseeNo;
        private String licenseePhone;
        private String authorizedTime;
        private String authorizedDeadline;
        private String signature;
        private boolean terminate;

    }
}
