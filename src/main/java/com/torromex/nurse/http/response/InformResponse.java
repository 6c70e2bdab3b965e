/*
 * Holds a paged list of sign items from a response body. InformResponse wraps one Body, Body
 * carries a List of Inform plus four paging counters, and each Inform may carry a List of
 * SignFiles. Only Inform derives values: it turns its signType and processStatus strings into a
 * visibility flag, a label, a drawable resource id, a text color and a boolean. Nothing here
 * checks the data or its counts, and fields never set keep the Java defaults of null, 0 or false.
 */
package com.torromex.nurse.http.response;

import android.graphics.Color;

import cn.com.torromex.http.response.BaseResponse;

import com.torromex.nurse.R;

import java.io.Serializable;
import java.util.List;

public class InformResponse extends BaseResponse {

    /**
     * Null until setBody is called, so a caller chaining getBody().getList() gets a
     * NullPointerException on a response whose body was never set.
     */
    private Body body;

    /**
     * Replaces any earlier body outright; passing null clears it.
     */
    public void setBody(Body body) {
        this.body = body;
    }

    @Override
    public String toString() {
        // Reads through getBody(), so a missing body prints as body=null and a present one
        // delegates to Body.toString.
        return "InformResponse(body=" + this.getBody() + ")";
    }

    public Body getBody() {
        return this.body;
    }

    /**
     * Static nested, so a Body carries no reference to an enclosing InformResponse and can be
     * serialized on its own, provided the List it holds is itself serializable.
     */
    public static class Body implements Serializable {
        /**
         * Items of the current page; may be null or empty, and its size is never compared with
         * pageSize.
         */
        private List<Inform> list;
        /**
         * The four paging counters are stored exactly as given and never derived from one another,
         * so totalRow 45 with pageSize 20 does not make totalPage 3 unless 3 is set too; each
         * stays 0 until its setter runs.
         */
        private int pageAt;
        private int pageSize;
        private int totalPage;
        private int totalRow;

        @Override
        public String toString() {
            // With standard List implementations the list's toString calls Inform.toString for
            // every element, so a full page prints as one long line.
            return "InformResponse.Body(list=" + this.getList() + ", pageAt=" + this.getPageAt() + ", pageSize=" + this.getPageSize() + ", totalPage=" + this.getTotalPage() + ", totalRow=" + this.getTotalRow() + ")";
        }

        /**
         * Stores the caller's list reference, not a copy, so later changes to that list show
         * through getList.
         */
        public void setList(List<Inform> list) {
            this.list = list;
        }

        public void setPageAt(int pageAt) {
            this.pageAt = pageAt;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public void setTotalRow(int totalRow) {
            this.totalRow = totalRow;
        }

        /**
         * Returns the stored list itself; adding or removing through it changes this Body.
         */
        public List<Inform> getList() {
            return this.list;
        }

        public int getPageAt() {
            return this.pageAt;
        }

        public int getPageSize() {
            return this.pageSize;
        }

        public int getTotalPage() {
            return this.totalPage;
        }

        public int getTotalRow() {
            return this.totalRow;
        }
    }

    public static class Inform implements Serializable {
        private String createTime;
        private String createTimeTs;
        private String dept;
        private String fileName;
        private String fileType;
        private String fileUid;
        private String fingerConfig;
        private String id;
        /**
         * Plain flag with no tie to status, signType or processStatus; changing it alters nothing
         * that the derived methods at the end of this class return.
         */
        private boolean isChecked;
        private String nurseName;
        private String nurseNo;
        private String nurseSignDate;
        private String origin;
        private String p1;
        /**
         * Page dimensions and count are ints, so an unset one reads as 0 rather than null, and
         * nothing here checks that they are positive.
         */
        private int pageHeight;
        private int pageTotal;
        private int pageWidth;
        private String patientCardNumber;
        private String patientName;
        private String patientSignDate;
        private String patientSignInfoId;
        /**
         * Compared with "1" and "3" by getSignTitleName, getSignBackDrawableId, getSignTextColor
         * and isMeSign; it is the only field they read.
         */
        private String processStatus;
        /**
         * May be null; toString prints it through the List's own toString and each element's
         * SignFiles.toString.
         */
        private List<SignFiles> signFiles;
        /**
         * Read only by isShowPatientSign, which compares it with "1" and "2".
         */
        private String signType;
        private String signerCardNo;
        private String signerName;
        private String signerPhotoUid;
        private String signerRelation;
        private String status;

        @Override
        public String toString() {
            // Lists every field, in an order unlike the declarations, and reads each through its
            // getter, so a subclass overriding a getter changes what is printed; logging an
            // instance writes patient and signer names and card numbers in full.
            return "InformResponse.Inform(id=" + this.getId() + ", origin=" + this.getOrigin() + ", fileName=" + this.getFileName() + ", fileUid=" + this.getFileUid() + ", pageWidth=" + this.getPageWidth() + ", pageHeight=" + this.getPageHeight() + ", pageTotal=" + this.getPageTotal() + ", nurseNo=" + this.getNurseNo() + ", dept=" + this.getDept() + ", patientName=" + this.getPatientName() + ", patientCardNumber=" + this.getPatientCardNumber() + ", signerRelation=" + this.getSignerRelation() + ", signerPhotoUid=" + this.getSignerPhotoUid() + ", signerName=" + this.getSignerName() + ", signerCardNo=" + this.getSignerCardNo() + ", status=" + this.getStatus() + ", createTimeTs=" + this.getCreateTimeTs() + ", nurseSignDate=" + this.getNurseSignDate() + ", patientSignDate=" + this.getPatientSignDate() + ", nurseName=" + this.getNurseName() + ", fileType=" + this.getFileType() + ", patientSignInfoId=" + this.getPatientSignInfoId() + ", fingerConfig=" + this.getFingerConfig() + ", createTime=" + this.getCreateTime() + ", processStatus=" + this.getProcessStatus() + ", p1=" + this.getP1() + ", signFiles=" + this.getSignFiles() + ", isChecked=" + this.isChecked() + ", signType=" + this.getSignType() + ")";
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public void setCreateTime(String createTime) {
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

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public void setFileUid(String fileUid) {
            this.fileUid = fileUid;
        }

        public void setFingerConfig(String fingerConfig) {
            this.fingerConfig = fingerConfig;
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

        public void setP1(String p1) {
            this.p1 = p1;
        }

        public void setPageHeight(int pageHeight) {
            this.pageHeight = pageHeight;
        }

        public void setPageTotal(int pageTotal) {
            this.pageTotal = pageTotal;
        }

        public void setPageWidth(int pageWidth) {
            this.pageWidth = pageWidth;
        }

        public void setPatientCardNumber(String patientCardNumber) {
            this.patientCardNumber = patientCardNumber;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        public void setPatientSignDate(String patientSignDate) {
            this.patientSignDate = patientSignDate;
        }

        public void setPatientSignInfoId(String patientSignInfoId) {
            this.patientSignInfoId = patientSignInfoId;
        }

        public void setProcessStatus(String processStatus) {
            this.processStatus = processStatus;
        }

        public void setSignFiles(List<SignFiles> signFiles) {
            this.signFiles = signFiles;
        }

        public void setSignType(String signType) {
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

        public void setStatus(String status) {
            this.status = status;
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

        public int getPageWidth() {
            return this.pageWidth;
        }

        public int getPageHeight() {
            return this.pageHeight;
        }

        public int getPageTotal() {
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

        public String getStatus() {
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

        public String getFileType() {
            return this.fileType;
        }

        public String getPatientSignInfoId() {
            return this.patientSignInfoId;
        }

        public String getFingerConfig() {
            return this.fingerConfig;
        }

        public String getCreateTime() {
            return this.createTime;
        }

        public String getProcessStatus() {
            return this.processStatus;
        }

        public String getP1() {
            return this.p1;
        }

        public List<SignFiles> getSignFiles() {
            return this.signFiles;
        }

        public boolean isChecked() {
            return this.isChecked;
        }

        public String getSignType() {
            return this.signType;
        }

        /**
         * False only when signType is exactly "1" or "2"; any other value, including "3" or null,
         * gives true, and because the constant is the receiver of equals a null signType never
         * throws.
         */
        public boolean isShowPatientSign() {
            return !"1".equals(this.signType) && !"2".equals(this.signType);
        }

        public String getSignTitleName() {
            // Returns the first literal unless processStatus is "1" or "3": "0", "2" or null take
            // the first, while "1" or "3" take the second; the strings are returned as they stand.
            return !"1".equals(this.processStatus) && !"3".equals(this.processStatus) ? "待我签署" : "待他签署";
        }

        public int getSignBackDrawableId() {
            // Uses the same test as getSignTitleName, so for any processStatus the label and the
            // background come from matching branches; it returns a resource id constant, not a
            // loaded drawable.
            return !"1".equals(this.processStatus) && !"3".equals(this.processStatus) ? R.drawable.selector_login_sumbit : R.drawable.selector_corner_gray;
        }

        public int getSignTextColor() {
            // Color.parseColor turns each six-digit hex string into an ARGB int with full alpha,
            // giving white when the item is waiting on this side and a gray for processStatus "1"
            // or "3"; both literals are valid, so the call cannot throw here.
            return !"1".equals(this.processStatus) && !"3".equals(this.processStatus) ? Color.parseColor("#FFFFFF") : Color.parseColor("#5E5E5E");
        }

        public boolean isMeSign() {
            // True exactly when getSignTitleName returns its first label, so "2" or null give true
            // and "1" or "3" give false.
            return !"1".equals(this.processStatus) && !"3".equals(this.processStatus);
        }
    }

    /**
     * Three identifiers held as strings with no checks; fileUid and patientSignInfoId share names
     * with fields on Inform, but nothing here links or compares them.
     */
    public static class SignFiles implements Serializable {
        private String fileUid;
        private String informId;
        private String patientSignInfoId;

        @Override
        public String toString() {
            return "InformResponse.SignFiles(fileUid=" + this.getFileUid() + ", informId=" + this.getInformId() + ", patientSignInfoId=" + this.getPatientSignInfoId() + ")";
        }

        public void setFileUid(String fileUid) {
            this.fileUid = fileUid;
        }

        public void setInformId(String informId) {
            this.informId = informId;
        }

        public void setPatientSignInfoId(String patientSignInfoId) {
            this.patientSignInfoId = patientSignInfoId;
        }

        public String getFileUid() {
            return this.fileUid;
        }

        public String getInformId() {
            return this.informId;
        }

        public String getPatientSignInfoId() {
            return this.patientSignInfoId;
        }
    }
}
