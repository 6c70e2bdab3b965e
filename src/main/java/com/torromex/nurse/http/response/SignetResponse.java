/*
 * Carries a list of Signet records as the response body, each holding strings for identity, file
 * name and image data plus three boolean flags. Nothing is derived or checked; every value is
 * stored and returned as given.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class SignetResponse extends BaseResponse {

    /**
     * May be null or empty; the list is stored and returned without copying, and nothing here
     * limits how many entries are marked default.
     */
    private List<Signet> body;

    @Override
    public String toString() {
        return "SignetResponse(body=" + this.getBody() + ")";
    }

    public void setBody(List<Signet> body) {
        this.body = body;
    }

    public List<Signet> getBody() {
        return this.body;
    }

    public static class Signet implements Serializable {
        private String createTime;
        private String extension;
        private String fileName;
        private String id;
        /**
         * Held as a plain string and returned as given; no decoding or size check happens here.
         */
        private String imgData;
        /**
         * The three flags default to false; their setters drop the is prefix (setDefault,
         * setHandwrite, setValid) while the getters keep it, following the JavaBean pattern for
         * booleans.
         */
        private boolean isDefault;
        private boolean isHandwrite;
        private boolean isValid;
        private String nurseNo;

        @Override
        public String toString() {
            // Prints imgData in full alongside the other fields, so a long image string makes the
            // output just as long.
            return "SignetResponse.Signet(createTime=" + this.getCreateTime() + ", extension=" + this.getExtension() + ", fileName=" + this.getFileName() + ", isHandwrite=" + this.isHandwrite() + ", id=" + this.getId() + ", imgData=" + this.getImgData() + ", isDefault=" + this.isDefault() + ", nurseNo=" + this.getNurseNo() + ", isValid=" + this.isValid() + ")";
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDefault(boolean isDefault) {
            this.isDefault = isDefault;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setHandwrite(boolean isHandwrite) {
            this.isHandwrite = isHandwrite;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImgData(String imgData) {
            this.imgData = imgData;
        }

        public void setNurseNo(String nurseNo) {
            this.nurseNo = nurseNo;
        }

        public void setValid(boolean isValid) {
            this.isValid = isValid;
        }

        public String getCreateTime() {
            return this.createTime;
        }

        public String getExtension() {
            return this.extension;
        }

        public String getFileName() {
            return this.fileName;
        }

        public boolean isHandwrite() {
            return this.isHandwrite;
        }

        public String getId() {
            return this.id;
        }

        public String getImgData() {
            return this.imgData;
        }

        public boolean isDefault() {
            return this.isDefault;
        }

        public String getNurseNo() {
            return this.nurseNo;
        }

        public boolean isValid() {
            return this.isValid;
        }
    }
}
