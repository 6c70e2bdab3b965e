/*
 * Response type whose body is a list of AuthAddUser records, each a plain holder of twenty fields:
 * four booleans and sixteen strings. Every field has a setter that stores the value as given and a
 * getter that returns it, so the record does no validation or derivation. The response's toString
 * prints the list, which in turn calls each record's toString, giving one long line per response.
 * Boolean fields start as false and string fields as null until their setters run.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class AuthAddUserResponse extends BaseResponse {
    /**
     * Stores the list reference itself, not a copy, so later changes to the caller's list show
     * through getBody and toString.
     */
    public void setBody(List<AuthAddUser> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "AuthAddUserResponse(body=" + getBody() + ")";
    }

    public List<AuthAddUser> getBody() {

        return body;
    }

    private List<AuthAddUser> body;

    /**
     * Static nested class, so instances need no enclosing AuthAddUserResponse and can be built and
     * placed in the list on their own.
     */
    public static class AuthAddUser implements Serializable {
        public void setActive(boolean active) {
            this.active = active;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public void setCellphone(String cellphone) {
            this.cellphone = cellphone;
        }

        public void setClientType(String clientType) {
            this.clientType = clientType;
        }

        public void setCloudCertApplyed(boolean cloudCertApplyed) {
            this.cloudCertApplyed = cloudCertApplyed;
        }

        public void setDept(String dept) {
            this.dept = dept;
        }

        public void setHospitalCode(String hospitalCode) {
            this.hospitalCode = hospitalCode;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLiveResult(String liveResult) {
            this.liveResult = liveResult;
        }

        public void setLoginPort(String loginPort) {
            this.loginPort = loginPort;
        }

        public void setNo(String no) {
            this.no = no;
        }

        /**
         * The setter is named setOpenAutoSign but writes the field isOpenAutoSign, and the getter
         * is isOpenAutoSign(), so the property name seen through the setter (openAutoSign) and the
         * field name differ.
         */
        public void setOpenAutoSign(boolean openAutoSign) {
            isOpenAutoSign = openAutoSign;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public void setSealImgId(String sealImgId) {
            this.sealImgId = sealImgId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public void setUserCert(String userCert) {
            this.userCert = userCert;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        /**
         * Lists all twenty fields alphabetically by field name, reading booleans through their
         * is-getters, so false prints for a boolean that was never set and null prints for an
         * unset string.
         */
        @Override
        public String toString() {
            return "AuthAddUserResponse.AuthAddUser(active=" + isActive() + ", avatar=" + getAvatar() + ", cardNo=" + getCardNo() +
                    ", cellphone=" + getCellphone() + ", clientType=" + getClientType() + ", cloudCertApplyed=" + isCloudCertApplyed() +
                    ", dept=" + getDept() + ", hospitalCode=" + getHospitalCode() + ", id=" + getId() + ", isOpenAutoSign=" + isOpenAutoSign()
                    + ", liveResult=" + getLiveResult() + ", loginPort=" + getLoginPort() + ", no=" + getNo() + ", role=" + getRole()
                    + ", sealImgId=" + getSealImgId() + ", title=" + getTitle() + ", token=" + getToken() + ", uname=" + getUname() + ", userCert=" + getUserCert()
                    + ", valid=" + isValid() + ")";
        }

        /**
         * Primitive booleans cannot hold null, so an absent value and an explicit false look the
         * same to callers of isActive, isCloudCertApplyed, isOpenAutoSign and isValid.
         */
        private boolean active;
        private String avatar;
        private String cardNo;
        private String cellphone;
        private String clientType;
        private boolean cloudCertApplyed;
        private String dept;
        private String hospitalCode;
        private String id;
        private boolean isOpenAutoSign;
        private String liveResult;
        private String loginPort;
        private String no;
        private String role;
        private String sealImgId;
        private String title;
        private String token;
        private String uname;
        private String userCert;
        private boolean valid;

        public boolean isActive() {
            return active;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getCellphone() {
            return cellphone;
        }

        public String getClientType() {
            return clientType;
        }

        public boolean isCloudCertApplyed() {
            return cloudCertApplyed;
        }

        public String getDept() {
            return dept;
        }

        public String getHospitalCode() {
            return hospitalCode;
        }

        public String getId() {
            return id;
        }

        public boolean isOpenAutoSign() {
            return isOpenAutoSign;
        }

        public String getLiveResult() {
            return liveResult;
        }

        public String getLoginPort() {
            return loginPort;
        }

        public String getNo() {
            return no;
        }

        public String getRole() {
            return role;
        }

        public String getSealImgId() {
            return sealImgId;
        }

        public String getTitle() {
            return title;
        }

        public String getToken() {
            return token;
        }

        public String getUname() {
            return uname;
        }

        public String getUserCert() {
            return userCert;
        }

        public boolean isValid() {
            return valid;
        }
    }
}
