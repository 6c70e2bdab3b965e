/*
 * Holds a list of Hospital records as the response body. Each Hospital carries String fields, a
 * deleted flag and a list of UIConfig entries, and each entry pairs one key with a list of String
 * values. Setters store references and getters hand them back, so the lists are shared, not
 * copied. toString output nests in the same order: response, then hospitals, then each UIConfig.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 获取医院列表
 */
public class HospitalResponse extends BaseResponse {


    /**
     * One key maps to a whole list of Strings. Nothing here checks for repeated keys across the
     * entries of a Hospital's uiConfig list, so looking up a key is left to the caller.
     */
    public static class UIConfig implements Serializable {
        private String key;
        private List<String> value;

        @Override
        public String toString() {
            return "HospitalResponse.UIConfig(key=" + this.getKey() + ", value=" + this.getValue() + ")";
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(List<String> value) {
            this.value = value;
        }

        public String getKey() {
            return this.key;
        }

        public List<String> getValue() {
            return this.value;
        }
    }


    public static class Hospital implements Serializable {
        private String id;
        private String note;
        private String nurseServer;
        private String psServer;
        private List<UIConfig> uiConfig;
        private String name;
        /**
         * deleted is a primitive boolean, so it reads false until setDeleted(true) runs and it can
         * never be null.
         */
        private boolean deleted;

        @Override
        public String toString() {
            // Reads the flag through isDeleted(), the getter form this class uses for its
            // primitive boolean, and prints uiConfig through the list's own toString.
            return "HospitalResponse.Hospital(id=" + this.getId() + ", note=" + this.getNote() + ", nurseServer=" + this.getNurseServer() + ", psServer=" + this.getPsServer() + ", uiConfig=" + this.getUiConfig() + ", name=" + this.getName() + ", deleted=" + this.isDeleted() + ")";
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setNurseServer(String nurseServer) {
            this.nurseServer = nurseServer;
        }

        public void setPsServer(String psServer) {
            this.psServer = psServer;
        }

        /**
         * Keeps the caller's list itself, so later changes to that list show through
         * getUiConfig().
         */
        public void setUiConfig(List<UIConfig> uiConfig) {
            this.uiConfig = uiConfig;
        }

        public String getId() {
            return this.id;
        }

        public String getNote() {
            return this.note;
        }

        public String getNurseServer() {
            return this.nurseServer;
        }

        public String getPsServer() {
            return this.psServer;
        }

        public List<UIConfig> getUiConfig() {
            return this.uiConfig;
        }

        public String getName() {
            return this.name;
        }

        public boolean isDeleted() {
            return this.deleted;
        }
    }

    private List<Hospital> body;

    @Override
    public String toString() {
        // Prints only body, with no inherited BaseResponse state; a null body prints as body=null.
        return "HospitalResponse(body=" + this.getBody() + ")";
    }

    public void setBody(List<Hospital> body) {
        this.body = body;
    }

    public List<Hospital> getBody() {
        return this.body;
    }
}
