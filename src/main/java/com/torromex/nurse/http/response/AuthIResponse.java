/*
 * Response type whose body is a list of AuthIData records, each holding nine strings and one
 * boolean, terminate. Setters store values unchanged and getters return them, so the record does
 * no parsing of its time or deadline strings. toString on the response prints the list, which
 * calls each record's toString. The same ten fields appear in AuthRResponse.AuthRData, but the two
 * are separate types, so one cannot be passed where the other is expected.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class AuthIResponse extends BaseResponse {

    @Override
    public String toString() {
        return "AuthIResponse(body=" + getBody() + ")";
    }

    /**
     * Keeps the caller's list reference; changes made to that list afterwards are visible through
     * getBody.
     */
    public void setBody(List<AuthIData> body) {
        this.body = body;
    }

    public List<AuthIData> getBody() {

        return body;
    }

    private List<AuthIData> body;

    public static class AuthIData implements Serializable {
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
         * terminate is a primitive boolean, so it reads false until set, and it has no null state.
         */
        public void setTerminate(boolean terminate) {
            this.terminate = terminate;
        }

        /**
         * Fields print in alphabetical order, authorizedDeadline first and terminate last;
         * AuthRResponse.AuthRData prints the same fields in a different order, so string
         * comparisons between the two outputs will not match.
         */
        @Override
        public String toString() {
            return "AuthIResponse.AuthIData(authorizedDeadline=" + getAuthorizedDeadline() + ", authorizedTime=" + getAuthorizedTime() +
                    ", id=" + getId() + ", licenseeName=" + getLicenseeName() + ", licenseeNo=" + getLicenseeNo() + ", licenseePhone=" + getLicenseePhone() +
                    ", licensorName=" + getLicensorName() + ", licensorNo=" + getLicensorNo() + ", signature=" + getSignature() + ", terminate=" + isTerminate() + ")";
        }

        public String getAuthorizedDeadline() {
            return authorizedDeadline;
        }

        public String getAuthorizedTime() {
            return authorizedTime;
        }

        public String getId() {
            return id;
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

        public String getLicensorName() {
            return licensorName;
        }

        public String getLicensorNo() {
            return licensorNo;
        }

        public String getSignature() {
            return signature;
        }

        public boolean isTerminate() {
            return terminate;
        }

        /**
         * authorizedTime and authorizedDeadline are kept as raw strings; nothing in this class
         * compares or parses them.
         */
        private String authorizedDeadline;
        private String authorizedTime;
        private String id;
        private String licenseeName;
        private String licenseeNo;
        private String licenseePhone;
        private String licensorName;
        private String licensorNo;
        private String signature;
        private boolean terminate;

    }
}
