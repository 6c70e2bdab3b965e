/*
 * Holds one InformBody as the response body. An InformBody carries file and page data, nurse,
 * patient and signer fields, status and time values, and a list of Holder entries. Each Holder has
 * its own id plus an informId String; nothing here checks informId against the body's id. All
 * members go through plain setters and getters that store and return references as given, with no
 * validation or conversion. Unlike the nested types in the other response classes, Holder and
 * InformBody do not implement Serializable.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.util.List;

/**
 * 知情告知书详情
 */
public class InformDetailResponse extends BaseResponse {


    /**
     * All nine fields are Strings, position and signTime included, so any coordinates or
     * timestamps they hold stay as text for the caller to parse.
     */
    public static class Holder {
        private String id;
        private String informId;
        private String name;
        private String fieldName;
        private String type;
        private String content;
        private String position;
        private String signTime;
        /**
         * clientType is free text; no set of allowed values is enforced here.
         */
        private String clientType;

        public void setClientType(String clientType) {
            this.clientType = clientType;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInformId(String informId) {
            this.informId = informId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public void setSignTime(String signTime) {
            this.signTime = signTime;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            // Lists all nine fields in declaration order, and any that were never set print as
            // null.
            return "InformDetailResponse.Holder(id=" + this.getId() + ", informId=" + this.getInformId() + ", name=" + this.getName() + ", fieldName=" + this.getFieldName() + ", type=" + this.getType() + ", content=" + this.getContent() + ", position=" + this.getPosition() + ", signTime=" + this.getSignTime() + ", clientType=" + this.getClientType() + ")";
        }

        public String getId() {
            return this.id;
        }

        public String getInformId() {
            return this.informId;
        }

        public String getName() {
            return this.name;
        }

        public String getFieldName() {
            return this.fieldName;
        }

        public String getType() {
            return this.type;
        }

        public String getContent() {
            return this.content;
        }

        public String getPosition() {
            return this.position;
        }

        public String getSignTime() {
            return this.signTime;
        }

        public String getClientType() {
            return this.clientType;
        }
    }


    /**
     * Fields mix wrapper types (Integer, Long, Boolean), which default to null rather than 0 or
     * false, so readers must null-check them before unboxing.
     */
    public static class InformBody {
        private String id;
        private String origin;
        private String fileName;
        private String fileUid;
        /**
         * pageWidth, pageHeight and pageTotal are independent Integers. Nothing checks that they
         * are positive or that pageTotal matches the holders list.
         */
        private Integer pageWidth;
        private Integer pageHeight;
        private Integer pageTotal;
        private String nurseNo;
        private String dept;
        private String patientName;
        private String patientNo;
        private String patientCardNumber;
        private String signerRelation;
        private String signerPhotoUid;
        private String signerName;
        private String signerCardNo;
        /**
         * status and fileType are plain Integer codes; no constants or checks here limit their
         * values.
         */
        private Integer status;
        /**
         * createTimeTs is a String and createTime is a Long. They are separate fields, and setting
         * one never updates the other, so either may be null while the other is set.
         */
        private String createTimeTs;
        private String nurseSignDate;
        private String patientSignDate;
        private String nurseName;
        /**
         * holders is stored by reference as received, so a null list and an empty list are both
         * possible, and a caller iterating it must handle null.
         */
        private List<Holder> holders;
        private Integer fileType;
        private String patientSignInfoId;
        /**
         * fingerConfig is a Boolean, so it has three states: true, false, and null when never set.
         */
        private Boolean fingerConfig;
        /**
         * These four fields are typed Object and accept whatever value is set, such as a Map, a
         * number or a String. Code reading them must check the runtime type before casting, or a
         * ClassCastException follows.
         */
        private Object showMiniQrButton;
        private Object processStatus;
        private Object v2Data;
        private Object signType;
        private String appId;
        private Long createTime;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        /**
         * createTime is a Long, so unboxing getCreateTime() into a long throws
         * NullPointerException while it is unset.
         */
        public void setCreateTime(Long createTime) {
            this.createTime = createTime;
        }

        public void setCreateTimeTs(String createTimeTs) {
            this.createTimeTs = createTimeTs;
        }

        public void setDept(String dept) {
            this.dept = dept;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileType(Integer fileType) {
            this.fileType = fileType;
        }

        public void setFileUid(String fileUid) {
            this.fileUid = fileUid;
        }

        public void setFingerConfig(Boolean fingerConfig) {
            this.fingerConfig = fingerConfig;
        }

        /**
         * Keeps the given list itself rather than a copy, so later edits to that list, or to the
         * one returned by getHolders(), change this body.
         */
        public void setHolders(List<Holder> holders) {
            this.holders = holders;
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

        public void setNurseSignDate(String nurseSignDate) {
            this.nurseSignDate = nurseSignDate;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public void setPageHeight(Integer pageHeight) {
            this.pageHeight = pageHeight;
        }

        public void setPageTotal(Integer pageTotal) {
            this.pageTotal = pageTotal;
        }

        public void setPageWidth(Integer pageWidth) {
            this.pageWidth = pageWidth;
        }

        public void setPatientCardNumber(String patientCardNumber) {
            this.patientCardNumber = patientCardNumber;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        public void setPatientNo(String patientNo) {
            this.patientNo = patientNo;
        }

        public void setPatientSignDate(String patientSignDate) {
            this.patientSignDate = patientSignDate;
        }

        public void setPatientSignInfoId(String patientSignInfoId) {
            this.patientSignInfoId = patientSignInfoId;
        }

        /**
         * Takes any Object, with no type check, so the getter returns exactly what was passed
         * here.
         */
        public void setProcessStatus(Object processStatus) {
            this.processStatus = processStatus;
        }

        public void setShowMiniQrButton(Object showMiniQrButton) {
            this.showMiniQrButton = showMiniQrButton;
        }

        public void setSignType(Object signType) {
            this.signType = signType;
        }

        public void setSignerCardNo(String signerCardNo) {
            this.signerCardNo = signerCardNo;
        }

        public void setSignerName(String signerName) {
            this.signerName = signerName;
        }

        public void setSignerPhotoUid(String signerPhotoUid) {
            this.signerPhotoUid = signerPhotoUid;
        }

        public void setSignerRelation(String signerRelation) {
            this.signerRelation = signerRelation;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public void setV2Data(Object v2Data) {
            this.v2Data = v2Data;
        }

        @Override
        public String toString() {
            // Prints all 31 fields in declaration order. Object-typed fields show their own
            // toString text, holders shows each Holder through the list's toString, and null
            // values print as null.
            return "InformDetailResponse.InformBody(id=" + this.getId() + ", origin=" + this.getOrigin() + ", fileName=" + this.getFileName() + ", fileUid=" + this.getFileUid() + ", pageWidth=" + this.getPageWidth() + ", pageHeight=" + this.getPageHeight() + ", pageTotal=" + this.getPageTotal() + ", nurseNo=" + this.getNurseNo() + ", dept=" + this.getDept() + ", patientName=" + this.getPatientName() + ", patientNo=" + this.getPatientNo() + ", patientCardNumber=" + this.getPatientCardNumber() + ", signerRelation=" + this.getSignerRelation() + ", signerPhotoUid=" + this.getSignerPhotoUid() + ", signerName=" + this.getSignerName() + ", signerCardNo=" + this.getSignerCardNo() + ", status=" + this.getStatus() + ", createTimeTs=" + this.getCreateTimeTs() + ", nurseSignDate=" + this.getNurseSignDate() + ", patientSignDate=" + this.getPatientSignDate() + ", nurseName=" + this.getNurseName() + ", holders=" + this.getHolders() + ", fileType=" + this.getFileType() + ", patientSignInfoId=" + this.getPatientSignInfoId() + ", fingerConfig=" + this.getFingerConfig() + ", showMiniQrButton=" + this.getShowMiniQrButton() + ", processStatus=" + this.getProcessStatus() + ", v2Data=" + this.getV2Data() + ", signType=" + this.getSignType() + ", appId=" + this.getAppId() + ", createTime=" + this.getCreateTime() + ")";
        }

        public String getId() {
            return this.id;
        }

        public String getOrigin() {
            return this.origin;
        }

        public String getFileName() {
            return this.fileName;
        }

        public String getFileUid() {
            return this.fileUid;
        }

        public Integer getPageWidth() {
            return this.pageWidth;
        }

        public Integer getPageHeight() {
            return this.pageHeight;
        }

        public Integer getPageTotal() {
            return this.pageTotal;
        }

        public String getNurseNo() {
            return this.nurseNo;
        }

        public String getDept() {
            return this.dept;
        }

        public String getPatientName() {
            return this.patientName;
        }

        public String getPatientNo() {
            return this.patientNo;
        }

        public String getPatientCardNumber() {
            return this.patientCardNumber;
        }

        public String getSignerRelation() {
            return this.signerRelation;
        }

        public String getSignerPhotoUid() {
            return this.signerPhotoUid;
        }

        public String getSignerName() {
            return this.signerName;
        }

        public String getSignerCardNo() {
            return this.signerCardNo;
        }

        public Integer getStatus() {
            return this.status;
        }

        public String getCreateTimeTs() {
            return this.createTimeTs;
        }

        public String getNurseSignDate() {
            return this.nurseSignDate;
        }

        public String getPatientSignDate() {
            return this.patientSignDate;
        }

        public String getNurseName() {
            return this.nurseName;
        }

        public List<Holder> getHolders() {
            return this.holders;
        }

        public Integer getFileType() {
            return this.fileType;
        }

        public String getPatientSignInfoId() {
            return this.patientSignInfoId;
        }

        /**
         * Returns the Boolean itself, so a caller writing if (getFingerConfig()) gets a
         * NullPointerException when the value is unset.
         */
        public Boolean getFingerConfig() {
            return this.fingerConfig;
        }

        public Object getShowMiniQrButton() {
            return this.showMiniQrButton;
        }

        public Object getProcessStatus() {
            return this.processStatus;
        }

        public Object getV2Data() {
            return this.v2Data;
        }

        public Object getSignType() {
            return this.signType;
        }

        public String getAppId() {
            return this.appId;
        }

        public Long getCreateTime() {
            return this.createTime;
        }
    }

    private InformBody body;

    /**
     * Replaces the body reference. Passing null is accepted and leaves getBody() returning null.
     */
    public void setBody(InformBody body) {
        this.body = body;
    }

    @Override
    public String toString() {
        // Prints only body and adds nothing inherited from BaseResponse; the nested InformBody
        // text includes its holders.
        return "InformDetailResponse(body=" + this.getBody() + ")";
    }

    public InformBody getBody() {
        return this.body;
    }
}
