/*
 * Holds one detail record as the response body: patient, nurse and document fields, a map and a
 * list of extra values, and a processStatus string. Besides plain accessors, Detail derives four
 * display values from processStatus: a title string, a drawable resource id, a text colour and a
 * boolean. All four use the same test, so that one field decides the whole presentation. The outer
 * class adds only the body accessor pair and a nested toString.
 */
package com.torromex.nurse.http.response;

import android.graphics.Color;

import cn.com.torromex.http.response.BaseResponse;

import com.google.gson.internal.LinkedTreeMap;
import com.torromex.nurse.R;

import java.io.Serializable;
import java.util.List;

public class DetailResponse extends BaseResponse {
    /**
     * Null until setBody is called. Every derived value lives on Detail, so a null body must be
     * checked before any of them is read.
     */
    private Detail body;

    public void setBody(Detail body) {
        this.body = body;
    }

    public Detail getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "DetailResponse(body=" + this.getBody() + ")";
    }

    public static class Detail implements Serializable {
        private String id;
        private String nurseNo;
        private String docTypeId;
        private String docTypeName;
        private String createTime;
        private String hash;
        private String patientName;
        private String patientAge;
        private String patientSex;
        private String patientCardNo;
        private String date;
        private String status;
        private String appId;
        /**
         * A primitive int, so it reads 0 until setDataType is called, unlike the String fields,
         * which stay null.
         */
        private int dataType;
        private String nurseName;
        private String signImgData;
        /**
         * LinkedTreeMap is a Gson internal map type that keeps entries in insertion order. ext and
         * extList are separate fields, and nothing here fills one from the other.
         */
        private LinkedTreeMap<String, String> ext;
        private List<KeyValue> extList;
        /**
         * Compared as exact strings by the display methods, so values such as "01" or " 1" do not
         * count as "1".
         */
        private String processStatus;

        @Override
        public String toString() {
            // Prints signImgData and ext in full along with the other fields, so the output can be
            // long.
            return "DetailResponse.Detail(id=" + this.getId() + ", nurseNo=" + this.getNurseNo() + ", docTypeId=" + this.getDocTypeId() + ", docTypeName=" + this.getDocTypeName() + ", createTime=" + this.getCreateTime() + ", hash=" + this.getHash() + ", patientName=" + this.getPatientName() + ", patientAge=" + this.getPatientAge() + ", patientSex=" + this.getPatientSex() + ", patientCardNo=" + this.getPatientCardNo() + ", date=" + this.getDate() + ", status=" + this.getStatus() + ", appId=" + this.getAppId() + ", dataType=" + this.getDataType() + ", nurseName=" + this.getNurseName() + ", signImgData=" + this.getSignImgData() + ", ext=" + this.getExt() + ", extList=" + this.getExtList() + ", processStatus=" + this.getProcessStatus() + ")";
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDocTypeId(String docTypeId) {
            this.docTypeId = docTypeId;
        }

        public void setDocTypeName(String docTypeName) {
            this.docTypeName = docTypeName;
        }

        public void setExt(LinkedTreeMap<String, String> ext) {
            this.ext = ext;
        }

        public void setExtList(List<KeyValue> extList) {
            this.extList = extList;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setNurseName(String nurseName) {
            this.nurseName = nurseName;
        }

        public void setNurseNo(String nurseNo) {
            this.nurseNo = nurseNo;
        }

        public void setPatientAge(String patientAge) {
            this.patientAge = patientAge;
        }

        public void setPatientCardNo(String patientCardNo) {
            this.patientCardNo = patientCardNo;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        public void setPatientSex(String patientSex) {
            this.patientSex = patientSex;
        }

        public void setProcessStatus(String processStatus) {
            this.processStatus = processStatus;
        }

        public void setSignImgData(String signImgData) {
            this.signImgData = signImgData;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getId() {
            return id;
        }

        public String getNurseNo() {
            return nurseNo;
        }

        public String getDocTypeId() {
            return docTypeId;
        }

        public String getDocTypeName() {
            return docTypeName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getHash() {
            return hash;
        }

        public String getPatientName() {
            return patientName;
        }

        public String getPatientAge() {
            return patientAge;
        }

        public String getPatientSex() {
            return patientSex;
        }

        public String getPatientCardNo() {
            return patientCardNo;
        }

        public String getDate() {
            return date;
        }

        public String getStatus() {
            return status;
        }

        public String getAppId() {
            return appId;
        }

        public int getDataType() {
            return dataType;
        }

        public String getNurseName() {
            return nurseName;
        }

        public String getSignImgData() {
            return signImgData;
        }

        public LinkedTreeMap<String, String> getExt() {
            return ext;
        }

        public List<KeyValue> getExtList() {
            return extList;
        }

        public String getProcessStatus() {
            return processStatus;
        }

        // 待我签，待他签，显示逻辑
        public String getSignTitleName() {
            // Calling "1".equals(processStatus) rather than processStatus.equals means a null
            // status gives false instead of throwing, so null falls to the second branch. For
            // example, "3" returns the first title, while "0" or "2" returns the second.
            if ("1".equals(processStatus) || "3".equals(processStatus)) {
                return "待他签署";
            } else {
                return "待我签署";
            }
        }

        public int getSignBackDrawableId() {
            // Repeats the same "1" or "3" test as the title. The four methods must change
            // together, or the label, background and text colour would disagree for one status.
            // Status "1" gives the gray selector, and anything else gives the submit selector.
            if ("1".equals(processStatus) || "3".equals(processStatus)) {
                return R.drawable.selector_corner_gray;
            } else {
                return R.drawable.selector_login_sumbit;
            }
        }

        public int getSignTextColor() {
            if ("1".equals(processStatus) || "3".equals(processStatus)) {
                // Color.parseColor turns the hex string into an opaque ARGB int. The result is
                // therefore an int colour, gray for "1" or "3" and white otherwise, not a resource
                // id.
                return Color.parseColor("#5E5E5E");
            } else {
                return Color.parseColor("#FFFFFF");
            }
        }

        public boolean isMeSign() {
            // Negates the shared test, so it is true for null and for every status except "1" and
            // "3". These are exactly the cases where the other methods pick the second title, the
            // submit background and white text.
            return !("1".equals(processStatus) || "3".equals(processStatus));
        }
    }
}
