/*
 * Response type whose body is a list of AuthRData records, each a flat holder of twenty-nine
 * fields, and each able to point at SignInfo records. AuthRData links to SignInfo in two
 * independent ways: one SignInfo in signInfo and a list in signInfos; nothing keeps them in step,
 * so either can be set without the other. Every value except total and the two SignInfo links is
 * stored as a string, including flags such as deleted, terminate and isPatient, so no type
 * checking or conversion happens here. toString chains from the response through each AuthRData
 * into its SignInfo objects.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class AuthRDataResponse extends BaseResponse {

    /**
     * Stores the caller's list itself; that list's own toString decides how the records are joined
     * in the output, and a null body prints as body=null.
     */
    public void setBody(List<AuthRData> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "AuthRDataResponse(body=" + getBody() + ")";
    }

    public List<AuthRData> getBody() {

        return body;
    }

    private List<AuthRData> body;

    /**
     * Setters store each value unchanged and getters return it; the class holds 26 string fields,
     * one int, one SignInfo and one list of SignInfo, and none of them is derived from another.
     */
    public static class AuthRData implements Serializable {
        public void setCertId(String certId) {
            this.certId = certId;
        }

        /**
         * createTime, updateTime and signDate are raw strings; nothing in this class parses or
         * orders them.
         */
        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDataBaseId(String dataBaseId) {
            this.dataBaseId = dataBaseId;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        /**
         * deleted is a String, so it has no default of false; an unset value reads null.
         */
        public void setDeleted(String deleted) {
            this.deleted = deleted;
        }

        public void setDocTypeName(String docTypeName) {
            this.docTypeName = docTypeName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * isPatient is a String, so its accessors are named setIsPatient and getIsPatient rather
         * than taking the is-prefixed boolean form used for flags in the sibling responses.
         */
        public void setIsPatient(String isPatient) {
            this.isPatient = isPatient;
        }

        public void setNurseNo(String nurseNo) {
            this.nurseNo = nurseNo;
        }

        public void setPatientAge(String patientAge) {
            this.patientAge = patientAge;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        public void setPatientSex(String patientSex) {
            this.patientSex = patientSex;
        }

        public void setPatientSignInfo(String patientSignInfo) {
            this.patientSignInfo = patientSignInfo;
        }

        public void setPriority(String priority) {
            this.priority = priority;
        }

        public void setProcessStatus(String processStatus) {
            this.processStatus = processStatus;
        }

        public void setSignDate(String signDate) {
            this.signDate = signDate;
        }

        /**
         * signInfo holds a single SignInfo, while setSignInfos below holds a list; setting one
         * does not touch the other, so code reading either must not assume the other is filled.
         */
        public void setSignInfo(SignInfo signInfo) {
            this.signInfo = signInfo;
        }

        public void setSignInfos(List<SignInfo> signInfos) {
            this.signInfos = signInfos;
        }

        public void setSignProxyId(String signProxyId) {
            this.signProxyId = signProxyId;
        }

        public void setSignType(String signType) {
            this.signType = signType;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        /**
         * Here terminate is a String, while AuthRResponse.AuthRData and AuthIResponse.AuthIData
         * keep a field of the same name as a boolean; values cannot be moved between them without
         * conversion.
         */
        public void setTerminate(String terminate) {
            this.terminate = terminate;
        }

        public void setTimestampSig(String timestampSig) {
            this.timestampSig = timestampSig;
        }

        public void setToSign(String toSign) {
            this.toSign = toSign;
        }

        /**
         * total is the only primitive in the record, so an unset total reads 0 rather than null
         * and cannot be told apart from an explicit zero.
         */
        public void setTotal(int total) {
            this.total = total;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        /**
         * v2Data is stored and printed like any other string field; its content is not inspected.
         */
        public void setV2Data(String v2Data) {
            this.v2Data = v2Data;
        }

        /**
         * Prints fields in declaration order, not the alphabetical order of the setters; signInfo
         * appears through SignInfo.toString and signInfos through the list's toString, so a record
         * with signInfo set and a two-element signInfos list prints three SignInfo blocks.
         */
        @Override
        public String toString() {
            return "AuthRDataResponse.AuthRData(id=" + getId() + ", dataBaseId=" + getDataBaseId() +
                    ", isPatient=" + getIsPatient() + ", fileName=" + getFileName() + ", nurseNo=" + getNurseNo() + ", uname=" + getUname() + ", priority=" + getPriority()
                    + ", processStatus=" + getProcessStatus() + ", signDate=" + getSignDate() + ", createTime=" + getCreateTime() + ", updateTime=" + getUpdateTime()
                    + ", deleted=" + getDeleted() + ", toSign=" + getToSign() + ", signature=" + getSignature() + ", certId=" + getCertId() + ", timestampSig=" + getTimestampSig()
                    + ", signType=" + getSignType() + ", patientSignInfo=" + getPatientSignInfo() + ", signInfo=" + getSignInfo()
                    + ", signInfos=" + getSignInfos() + ", terminate=" + getTerminate() + ", signProxyId=" + getSignProxyId() + ", dataType=" + getDataType() +
                    ", patientName=" + getPatientName() + ", patientAge=" + getPatientAge() + ", patientSex=" + getPatientSex() +
                    ", docTypeName=" + getDocTypeName() + ", total=" + getTotal() + ", v2Data=" + getV2Data() + ")";
        }

        private String id;
        private String dataBaseId;
        private String isPatient;
        private String fileName;
        private String nurseNo;
        private String uname;
        private String priority;
        private String processStatus;
        private String signDate;
        private String createTime;
        private String updateTime;
        private String deleted;
        private String toSign;
        private String signature;
        private String certId;
        private String timestampSig;
        private String signType;
        /**
         * patientSignInfo is a plain String, separate from the structured signInfo and signInfos
         * fields; nothing converts between them.
         */
        private String patientSignInfo;
        private SignInfo signInfo;
        private List<SignInfo> signInfos;
        private String terminate;
        private String signProxyId;
        private String dataType;
        private String patientName;
        private String patientAge;
        private String patientSex;
        private String docTypeName;
        private int total;
        private String  v2Data;

        public String getId() {
            return id;
        }

        public String getDataBaseId() {
            return dataBaseId;
        }

        public String getIsPatient() {
            return isPatient;
        }

        public String getFileName() {
            return fileName;
        }

        public String getNurseNo() {
            return nurseNo;
        }

        public String getUname() {
            return uname;
        }

        public String getPriority() {
            return priority;
        }

        public String getProcessStatus() {
            return processStatus;
        }

        public String getSignDate() {
            return signDate;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getDeleted() {
            return deleted;
        }

        public String getToSign() {
            return toSign;
        }

        public String getSignature() {
            return signature;
        }

        public String getCertId() {
            return certId;
        }

        public String getTimestampSig() {
            return timestampSig;
        }

        public String getSignType() {
            return signType;
        }

        public String getPatientSignInfo() {
            return patientSignInfo;
        }

        /**
         * Returns the stored reference, so changes made to the SignInfo through it are seen by
         * this record's toString afterwards.
         */
        public SignInfo getSignInfo() {
            return signInfo;
        }

        public List<SignInfo> getSignInfos() {
            return signInfos;
        }

        public String getTerminate() {
            return terminate;
        }

        public String getSignProxyId() {
            return signProxyId;
        }

        public String getDataType() {
            return dataType;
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

        public String getDocTypeName() {
            return docTypeName;
        }

        public int getTotal() {
            return total;
        }

        public String getV2Data() {
            return v2Data;
        }
    }

    /**
     * Static nested class used by both signInfo and signInfos above, and it can also be built on
     * its own; each instance is a flat holder of nineteen string fields, with setters storing
     * values unchanged.
     */
    public static class SignInfo implements Serializable {
        /**
         * audioDuration is stored as a String, so a duration held here is not checked or converted
         * to a number.
         */
        public void setAudioDuration(String audioDuration) {
            this.audioDuration = audioDuration;
        }

        public void setAudioFileUid(String audioFileUid) {
            this.audioFileUid = audioFileUid;
        }

        public void setCertId(String certId) {
            this.certId = certId;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        /**
         * The field and accessor spelling dataRecieverId is kept as written; renaming it changes
         * the property name seen through the getter and setter.
         */
        public void setDataRecieverId(String dataRecieverId) {
            this.dataRecieverId = dataRecieverId;
        }

        public void setDeleted(String deleted) {
            this.deleted = deleted;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setFillContent(String fillContent) {
            this.fillContent = fillContent;
        }

        public void setFillStyle(String fillStyle) {
            this.fillStyle = fillStyle;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setKw(String kw) {
            this.kw = kw;
        }

        public void setPageNo(String pageNo) {
            this.pageNo = pageNo;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setTimestampSig(String timestampSig) {
            this.timestampSig = timestampSig;
        }

        public void setToSign(String toSign) {
            this.toSign = toSign;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public void setVideoFileUid(String videoFileUid) {
            this.videoFileUid = videoFileUid;
        }

        /**
         * xaxis, yaxis and pageNo are Strings, so any numeric use needs parsing by the caller, and
         * an unset value is null rather than 0.
         */
        public void setXaxis(String xaxis) {
            this.xaxis = xaxis;
        }

        public void setYaxis(String yaxis) {
            this.yaxis = yaxis;
        }

        /**
         * Lists all nineteen fields alphabetically, in the same order as the declarations below,
         * with unset fields shown as null.
         */
        @Override
        public String toString() {
            return "AuthRDataResponse.SignInfo(audioDuration=" + getAudioDuration() +
                    ", audioFileUid=" + getAudioFileUid() + ", certId=" + getCertId() + ", createTime=" + getCreateTime() +
                    ", dataRecieverId=" + getDataRecieverId() + ", deleted=" + getDeleted() + ", displayName=" + getDisplayName() +
                    ", fillContent=" + getFillContent() + ", fillStyle=" + getFillStyle() + ", id=" + getId() + ", kw=" + getKw() +
                    ", pageNo=" + getPageNo() + ", signature=" + getSignature() + ", timestampSig=" + getTimestampSig() + ", toSign=" + getToSign() +
                    ", updateTime=" + getUpdateTime() + ", videoFileUid=" + getVideoFileUid() + ", xaxis=" + getXaxis() + ", yaxis=" + getYaxis() + ")";
        }

        private String audioDuration;
        private String audioFileUid;
        /**
         * certId, signature, timestampSig, toSign, createTime, updateTime and deleted repeat names
         * found on AuthRData, but the two sets are independent; a SignInfo attached to a record
         * neither reads nor shares the record's values.
         */
        private String certId;
        private String createTime;
        private String dataRecieverId;
        private String deleted;
        private String displayName;
        private String fillContent;
        private String fillStyle;
        private String id;
        private String kw;
        private String pageNo;
        private String signature;
        private String timestampSig;
        private String toSign;
        private String updateTime;
        private String videoFileUid;
        private String xaxis;
        private String yaxis;

        public String getAudioDuration() {
            return audioDuration;
        }

        public String getAudioFileUid() {
            return audioFileUid;
        }

        public String getCertId() {
            return certId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDataRecieverId() {
            return dataRecieverId;
        }

        public String getDeleted() {
            return deleted;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getFillContent() {
            return fillContent;
        }

        public String getFillStyle() {
            return fillStyle;
        }

        public String getId() {
            return id;
        }

        public String getKw() {
            return kw;
        }

        public String getPageNo() {
            return pageNo;
        }

        public String getSignature() {
            return signature;
        }

        public String getTimestampSig() {
            return timestampSig;
        }

        public String getToSign() {
            return toSign;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getVideoFileUid() {
            return videoFileUid;
        }

        public String getXaxis() {
            return xaxis;
        }

        public String getYaxis() {
            return yaxis;
        }
    }
}
