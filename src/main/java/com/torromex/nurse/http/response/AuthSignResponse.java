/*
 * Models a sign-record response. The outer object extends BaseResponse and carries a body list of
 * AuthSign records. Each AuthSign can hold one SignInfo plus a list of further SignInfo entries,
 * and PatientSignInfo wraps a Holder carrying three extra String values. Every type is a mutable
 * bean filled through its implicit no-argument constructor and setters, with no validation,
 * copying or derived state, so getters return exactly what was set. The toString methods call each
 * other, so printing the outer response prints every record and every SignInfo it reaches.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Only the body list is declared here. Any fields BaseResponse adds are inherited, but they do not
 * appear in this class's toString output.
 */
public class AuthSignResponse extends BaseResponse {

    /**
     * Stays null until setBody is called. An empty list and a null list are different states, and
     * toString prints them as [] and null.
     */
    private List<AuthSign> body;

    /**
     * Builds its text from getBody alone, so the list's own toString supplies the element text.
     * With two records in a standard collection the result reads
     * AuthSignResponse(body=[AuthSignResponse.AuthSign(...), AuthSignResponse.AuthSign(...)]), and
     * with no body set it reads AuthSignResponse(body=null).
     */
    @Override
    public String toString() {
        return "AuthSignResponse(body=" + this.getBody() + ")";
    }

    /**
     * Returns the stored list itself rather than a copy, so adding or removing items through the
     * returned reference changes this response's body.
     */
    public List<AuthSign> getBody() {
        return body;
    }

    /**
     * Keeps the caller's list by reference and accepts null, so later changes the caller makes to
     * that list show through getBody.
     */
    public void setBody(List<AuthSign> body) {
        this.body = body;
    }

    /**
     * Static, so an AuthSign can be created on its own without an enclosing AuthSignResponse.
     * equals and hashCode are inherited from Object, so two records with identical field values
     * are still unequal and sets or maps tell them apart by identity only.
     */
    public static class AuthSign implements Serializable {
        /**
         * certId, createTime, deleted, id, signature, timestampSig, toSign and updateTime also
         * exist on SignInfo under the same names. They are separate fields and nothing here copies
         * values between the two objects.
         */
        private String certId;
        private String createTime;
        private String dataBaseId;
        private String dataType;
        private String fileName;
        private String deleted;
        private String status;
        private String docTypeName;
        private String id;
        private String isPatient;
        private String nurseCardNo;
        private String patientName;
        private String patientAge;
        private String patientSex;
        /**
         * Typed as String, not as the PatientSignInfo class declared below, so whatever structured
         * content it carries stays as raw text in this field.
         */
        private String patientSignInfo;
        private String priority;
        private String processStatus;
        private String signDate;
        /**
         * signInfo holds one entry and signInfos a list, and the two are independent. The same
         * SignInfo can sit in both, in which case toString prints it twice.
         */
        private SignInfo signInfo;
        private List<SignInfo> signInfos;
        private String signProxyId;
        private String signType;
        private String signature;
        private String terminated;
        private String timestampSig;
        private String toSign;
        /**
         * The only primitive field, so it starts at 0 rather than null. After deserialising or
         * copying, a missing value and an explicit zero cannot be told apart.
         */
        private int total;
        private String uname;
        private String updateTime;
        private String v2Data;

        /**
         * Prints all thirty properties in declaration order. signInfo and signInfos expand through
         * SignInfo.toString, and any unset String prints as the text null, because Java string
         * concatenation renders null that way.
         */
        @Override
        public String toString() {
            return "AuthSignResponse.AuthSign(certId=" + this.getCertId() + ", createTime=" + this.getCreateTime() + ", dataBaseId=" + this.getDataBaseId() + ", dataType=" + this.getDataType() + ", fileName=" + this.getFileName() + ", deleted=" + this.getDeleted() + ", status=" + this.getStatus() + ", docTypeName=" + this.getDocTypeName() + ", id=" + this.getId() + ", isPatient=" + this.getIsPatient() + ", nurseCardNo=" + this.getNurseCardNo() + ", patientName=" + this.getPatientName() + ", patientAge=" + this.getPatientAge() + ", patientSex=" + this.getPatientSex() + ", patientSignInfo=" + this.getPatientSignInfo() + ", priority=" + this.getPriority() + ", processStatus=" + this.getProcessStatus() + ", signDate=" + this.getSignDate() + ", signInfo=" + this.getSignInfo() + ", signInfos=" + this.getSignInfos() + ", signProxyId=" + this.getSignProxyId() + ", signType=" + this.getSignType() + ", signature=" + this.getSignature() + ", terminated=" + this.getTerminated() + ", timestampSig=" + this.getTimestampSig() + ", toSign=" + this.getToSign() + ", total=" + this.getTotal() + ", uname=" + this.getUname() + ", updateTime=" + this.getUpdateTime() + ", v2Data=" + this.getV2Data() + ")";
        }

        public String getCertId() {
            return certId;
        }

        public void setCertId(String certId) {
            this.certId = certId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getDataBaseId() {
            return dataBaseId;
        }

        public void setDataBaseId(String dataBaseId) {
            this.dataBaseId = dataBaseId;
        }

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getDeleted() {
            return deleted;
        }

        public void setDeleted(String deleted) {
            this.deleted = deleted;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getDocTypeName() {
            return docTypeName;
        }

        public void setDocTypeName(String docTypeName) {
            this.docTypeName = docTypeName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Under JavaBeans naming, getIsPatient and setIsPatient expose a property called
         * isPatient, matching the field name. Renaming either accessor changes the property name
         * that any bean-based mapper sees.
         */
        public String getIsPatient() {
            return isPatient;
        }

        public void setIsPatient(String isPatient) {
            this.isPatient = isPatient;
        }

        public String getNurseCardNo() {
            return nurseCardNo;
        }

        public void setNurseCardNo(String nurseCardNo) {
            this.nurseCardNo = nurseCardNo;
        }

        public String getPatientName() {
            return patientName;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        public String getPatientAge() {
            return patientAge;
        }

        public void setPatientAge(String patientAge) {
            this.patientAge = patientAge;
        }

        public String getPatientSex() {
            return patientSex;
        }

        public void setPatientSex(String patientSex) {
            this.patientSex = patientSex;
        }

        public String getPatientSignInfo() {
            return patientSignInfo;
        }

        public void setPatientSignInfo(String patientSignInfo) {
            this.patientSignInfo = patientSignInfo;
        }

        public String getPriority() {
            return priority;
        }

        public void setPriority(String priority) {
            this.priority = priority;
        }

        public String getProcessStatus() {
            return processStatus;
        }

        public void setProcessStatus(String processStatus) {
            this.processStatus = processStatus;
        }

        public String getSignDate() {
            return signDate;
        }

        public void setSignDate(String signDate) {
            this.signDate = signDate;
        }

        /**
         * Returns the stored SignInfo object itself, so setters called on the result update this
         * record's entry.
         */
        public SignInfo getSignInfo() {
            return signInfo;
        }

        public void setSignInfo(SignInfo signInfo) {
            this.signInfo = signInfo;
        }

        /**
         * Returns the same list instance that was passed to setSignInfos, or null if none was set.
         */
        public List<SignInfo> getSignInfos() {
            return signInfos;
        }

        public void setSignInfos(List<SignInfo> signInfos) {
            this.signInfos = signInfos;
        }

        public String getSignProxyId() {
            return signProxyId;
        }

        public void setSignProxyId(String signProxyId) {
            this.signProxyId = signProxyId;
        }

        public String getSignType() {
            return signType;
        }

        public void setSignType(String signType) {
            this.signType = signType;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getTerminated() {
            return terminated;
        }

        public void setTerminated(String terminated) {
            this.terminated = terminated;
        }

        public String getTimestampSig() {
            return timestampSig;
        }

        public void setTimestampSig(String timestampSig) {
            this.timestampSig = timestampSig;
        }

        public String getToSign() {
            return toSign;
        }

        public void setToSign(String toSign) {
            this.toSign = toSign;
        }

        /**
         * Returns 0 when never set. There is no bounds check, so negative values pass through
         * setTotal unchanged.
         */
        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getV2Data() {
            return v2Data;
        }

        public void setV2Data(String v2Data) {
            this.v2Data = v2Data;
        }
    }

    /**
     * Groups ten String properties with one Holder object. Like the other nested types it is
     * static and Serializable, and every field starts null.
     */
    public static class PatientSignInfo implements Serializable {
        /**
         * Held by reference: getHolder returns this same object, so edits made through it also
         * change this PatientSignInfo.
         */
        private Holder holder;
        private String holdersFillType;
        private String name;
        private String no;
        private String saveType;
        private String seal;
        private String signTime;
        private String signType;
        private String signed;
        private String signerName;
        private String timestampSignature;

        /**
         * Expands holder through Holder.toString, giving text such as
         * holder=AuthSignResponse.Holder(additionalProp1=..., ...), or holder=null when no Holder
         * is set.
         */
        @Override
        public String toString() {
            return "AuthSignResponse.PatientSignInfo(holder=" + this.getHolder() + ", holdersFillType=" + this.getHoldersFillType() + ", name=" + this.getName() + ", no=" + this.getNo() + ", saveType=" + this.getSaveType() + ", seal=" + this.getSeal() + ", signTime=" + this.getSignTime() + ", signType=" + this.getSignType() + ", signed=" + this.getSigned() + ", signerName=" + this.getSignerName() + ", timestampSignature=" + this.getTimestampSignature() + ")";
        }

        public Holder getHolder() {
            return holder;
        }

        public void setHolder(Holder holder) {
            this.holder = holder;
        }

        public String getHoldersFillType() {
            return holdersFillType;
        }

        public void setHoldersFillType(String holdersFillType) {
            this.holdersFillType = holdersFillType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getSaveType() {
            return saveType;
        }

        public void setSaveType(String saveType) {
            this.saveType = saveType;
        }

        public String getSeal() {
            return seal;
        }

        public void setSeal(String seal) {
            this.seal = seal;
        }

        public String getSignTime() {
            return signTime;
        }

        public void setSignTime(String signTime) {
            this.signTime = signTime;
        }

        public String getSignType() {
            return signType;
        }

        public void setSignType(String signType) {
            this.signType = signType;
        }

        /**
         * signed is kept as a String rather than a boolean, so its values can only be compared as
         * text.
         */
        public String getSigned() {
            return signed;
        }

        public void setSigned(String signed) {
            this.signed = signed;
        }

        public String getSignerName() {
            return signerName;
        }

        public void setSignerName(String signerName) {
            this.signerName = signerName;
        }

        public String getTimestampSignature() {
            return timestampSignature;
        }

        public void setTimestampSignature(String timestampSignature) {
            this.timestampSignature = timestampSignature;
        }
    }

    /**
     * Used both as AuthSign's single signInfo and as the element type of its signInfos list. All
     * nineteen fields are Strings, with no validation or defaults.
     */
    public static class SignInfo implements Serializable {
        private String audioDuration;
        private String audioFileUid;
        private String certId;
        private String createTime;
        private String dataRecieverId;
        private String deleted;
        private String displayName;
        private String fillContent;
        private String fillStyle;
        private String id;
        private String kw;
        /**
         * pageNo, xaxis and yaxis are Strings. Any numeric use needs the caller to parse them
         * first and to handle null or non-numeric text.
         */
        private String pageNo;
        private String signature;
        private String timestampSig;
        private String toSign;
        private String updateTime;
        private String videoFileUid;
        private String xaxis;
        private String yaxis;

        /**
         * Lists the nineteen fields in declaration order. AuthSign.toString calls this for
         * signInfo and for each element of signInfos, so this text appears nested inside the
         * record's output.
         */
        @Override
        public String toString() {
            return "AuthSignResponse.SignInfo(audioDuration=" + this.getAudioDuration() + ", audioFileUid=" + this.getAudioFileUid() + ", certId=" + this.getCertId() + ", createTime=" + this.getCreateTime() + ", dataRecieverId=" + this.getDataRecieverId() + ", deleted=" + this.getDeleted() + ", displayName=" + this.getDisplayName() + ", fillContent=" + this.getFillContent() + ", fillStyle=" + this.getFillStyle() + ", id=" + this.getId() + ", kw=" + this.getKw() + ", pageNo=" + this.getPageNo() + ", signature=" + this.getSignature() + ", timestampSig=" + this.getTimestampSig() + ", toSign=" + this.getToSign() + ", updateTime=" + this.getUpdateTime() + ", videoFileUid=" + this.getVideoFileUid() + ", xaxis=" + this.getXaxis() + ", yaxis=" + this.getYaxis() + ")";
        }

        public String getAudioDuration() {
            return audioDuration;
        }

        public void setAudioDuration(String audioDuration) {
            this.audioDuration = audioDuration;
        }

        public String getAudioFileUid() {
            return audioFileUid;
        }

        public void setAudioFileUid(String audioFileUid) {
            this.audioFileUid = audioFileUid;
        }

        public String getCertId() {
            return certId;
        }

        public void setCertId(String certId) {
            this.certId = certId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getDataRecieverId() {
            return dataRecieverId;
        }

        public void setDataRecieverId(String dataRecieverId) {
            this.dataRecieverId = dataRecieverId;
        }

        public String getDeleted() {
            return deleted;
        }

        public void setDeleted(String deleted) {
            this.deleted = deleted;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getFillContent() {
            return fillContent;
        }

        public void setFillContent(String fillContent) {
            this.fillContent = fillContent;
        }

        public String getFillStyle() {
            return fillStyle;
        }

        public void setFillStyle(String fillStyle) {
            this.fillStyle = fillStyle;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getKw() {
            return kw;
        }

        public void setKw(String kw) {
            this.kw = kw;
        }

        public String getPageNo() {
            return pageNo;
        }

        public void setPageNo(String pageNo) {
            this.pageNo = pageNo;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getTimestampSig() {
            return timestampSig;
        }

        public void setTimestampSig(String timestampSig) {
            this.timestampSig = timestampSig;
        }

        public String getToSign() {
            return toSign;
        }

        public void setToSign(String toSign) {
            this.toSign = toSign;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getVideoFileUid() {
            return videoFileUid;
        }

        public void setVideoFileUid(String videoFileUid) {
            this.videoFileUid = videoFileUid;
        }

        /**
         * Under JavaBeans rules getXaxis and getYaxis map to the all-lower-case properties xaxis
         * and yaxis, because only the first letter after get is lowered.
         */
        public String getXaxis() {
            return xaxis;
        }

        public void setXaxis(String xaxis) {
            this.xaxis = xaxis;
        }

        public String getYaxis() {
            return yaxis;
        }

        public void setYaxis(String yaxis) {
            this.yaxis = yaxis;
        }
    }

    /**
     * Carries three independent String values. Nothing links them or requires any of them to be
     * set.
     */
    public static class Holder implements Serializable {
        private String additionalProp1;
        private String additionalProp2;
        private String additionalProp3;

        /**
         * Prints the three values in order, each as null when unset. For example, after only
         * setAdditionalProp1("a") the result is AuthSignResponse.Holder(additionalProp1=a,
         * additionalProp2=null, additionalProp3=null).
         */
        @Override
        public String toString() {
            return "AuthSignResponse.Holder(additionalProp1=" + this.getAdditionalProp1() + ", additionalProp2=" + this.getAdditionalProp2() + ", additionalProp3=" + this.getAdditionalProp3() + ")";
        }

        public String getAdditionalProp1() {
            return additionalProp1;
        }

        /**
         * Like every setter in this file, stores the argument exactly as given, including null or
         * empty text, with no normalising step between set and get.
         */
        public void setAdditionalProp1(String additionalProp1) {
            this.additionalProp1 = additionalProp1;
        }

        public String getAdditionalProp2() {
            return additionalProp2;
        }

        public void setAdditionalProp2(String additionalProp2) {
            this.additionalProp2 = additionalProp2;
        }

        public String getAdditionalProp3() {
            return additionalProp3;
        }

        public void setAdditionalProp3(String additionalProp3) {
            this.additionalProp3 = additionalProp3;
        }
    }
}
