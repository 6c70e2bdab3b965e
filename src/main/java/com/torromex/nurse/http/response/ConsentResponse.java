/*
 * Maps the server's reply listing consent forms that await signature: body holds one page of
 * Consent records with paging counters, and each Consent may carry the SignFiles produced after
 * signing. Consent also works out what the list shows from its own fields. A processStatus of "1"
 * or "3" means someone else must sign and picks the grey style and 待他签署 title, while any other
 * value, null included, means the current user signs.
 */
package com.torromex.nurse.http.response;

import android.graphics.Color;

import com.torromex.nurse.R;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 护士工作站查询待签名知情同意书的返回类
 */
@Setter
@ToString
public class ConsentResponse extends BaseResponse {

    /** 知情同意书体 */
    private Body body;

    /**
     * Lombok generates both getters and setters for Body, unlike Consent, whose getters are
     * written by hand.
     */
    @Getter
    @Setter
    @ToString
    public static class Body implements Serializable {
        /** 列表 */
        private List<Consent> list;
        /**
         * Paging values are stored as received; nothing here computes them or checks them against
         * the list size.
         */
        private int pageAt;
        private int pageSize;
        private int totalPage;
        private int totalRow;

    }

    /**
     * Setters and toString come from Lombok and getters are hand-written; the display methods at
     * the end all rely on the same processStatus test.
     */
    @Setter
    @ToString
    public static class Consent implements Serializable {

        /** 知情同意单编号 **/
        private String id;
        /** 签署单来源，信息化系统弹签（DZQSCONMANAGE）签署单出处（inform_apply_list） */
        private String origin;
        /** 告知单主题：知情同意单-手术-腰麻、联合麻醉-麻醉；知情同意单-护理-宫腔镜-护理 **/
        private String fileName;
        /** 返回文件唯一标识符 */
        private String fileUid;
        /** 每个PDF按毫米算的页面宽 */
        private int pageWidth;
        /** 每个PDF按毫米算的页面长 */
        private int pageHeight;
        /** PDF总页数 **/
        private int pageTotal;
        /** 医护人员工号 */
        private String nurseNo;
        private String dept;
        private String patientName;
        private String patientCardNumber;
        /** 患者与委托代理人关系 1本人，2直系亲属，3其他， **/
        private String signerRelation;
        /** OSS照片 **/
        private String signerPhotoUid;
        /** 签名人姓名 **/
        private String signerName;
        /** 患者身份证号 **/
        private String signerCardNo;
        /** 签署状态，1失效，0未失效 **/
        private String status;
        /** 时间戳 **/
        private String createTimeTs;
        /** 护士执行签署时间 **/
        private String nurseSignDate;
        /** 患者签署时间 **/
        private String patientSignDate;
        /** 护理签名人 **/
        private String nurseName;
        private String fileType;
        private String patientSignInfoId;
        /** 1:手写签名
         2:电子签名 **/
        private String fingerConfig;
        /** 创建时间 **/
        private String createTime;
        /** 签名业务流程状况， **/
        private String processStatus;

        // 本信息签名后返回信息
        private List<SignFiles> signFiles;
        // 相对于列表是否选中
        private boolean isChecked;

        /** 谁先签,0.患者本人先签,1.护理先签 */
        private String signType;

        public String getId() {
            return id;
        }

        public String getOrigin() {
            return origin;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFileUid() {
            return fileUid;
        }

        public int getPageWidth() {
            return pageWidth;
        }

        public int getPageHeight() {
            return pageHeight;
        }

        public int getPageTotal() {
            return pageTotal;
        }

        public String getNurseNo() {
            return nurseNo;
        }

        public String getDept() {
            return dept;
        }

        public String getPatientName() {
            return patientName;
        }

        public String getPatientCardNumber() {
            return patientCardNumber;
        }

        public String getSignerRelation() {
            return signerRelation;
        }

        public String getSignerPhotoUid() {
            return signerPhotoUid;
        }

        public String getSignerName() {
            return signerName;
        }

        public String getSignerCardNo() {
            return signerCardNo;
        }

        public String getStatus() {
            return status;
        }

        public String getCreateTimeTs() {
            return createTimeTs;
        }

        public String getNurseSignDate() {
            return nurseSignDate;
        }

        public String getPatientSignDate() {
            return patientSignDate;
        }

        public String getNurseName() {
            return nurseName;
        }

        public String getFileType() {
            return fileType;
        }

        public String getPatientSignInfoId() {
            return patientSignInfoId;
        }

        public String getFingerConfig() {
            return fingerConfig;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getProcessStatus() {
            return processStatus;
        }

        public List<SignFiles> getSignFiles() {
            return signFiles;
        }

        /**
         * Lombok names the setter for the boolean field isChecked setChecked, so this getter and
         * that setter hold the row's selection state in the list.
         */
        public boolean isChecked() {
            return isChecked;
        }

        public String getSignType() {
            return signType;
        }

        /** 是否展示患者本人的签名和时间 */
        public boolean isShowPatientSign() {
            // Calls equals on the literals, so a null signType gives true, "0" also gives true,
            // and only "1" or "2" hide the patient's signature and time.
            return !"1".equals(signType) && !"2".equals(signType);
        }

        /**
         * 签名业务流程状况为 1、3 时待他人签署，其余待我签署
         * */
        public String getSignTitleName() {
            // Putting the literal first makes a null processStatus fall into the 待我签署 branch;
            // getSignBackDrawableId, getSignTextColor and isMeSign repeat this exact test and must
            // change together with it.
            if ("1".equals(processStatus) || "3".equals(processStatus))
                return "待他签署";
            else
                return "待我签署";
        }

        /**
         * Returns a drawable resource id: the grey corner selector when others must sign,
         * otherwise the submit-button selector.
         */
        public int getSignBackDrawableId() {
            if ("1".equals(processStatus) || "3".equals(processStatus))
                return R.drawable.selector_corner_gray;
            else
                return R.drawable.selector_login_sumbit;
        }

        /**
         * Color.parseColor turns the hex string into an opaque ARGB int, so "#5E5E5E" gives
         * 0xFF5E5E5E for dark grey text and "#FFFFFF" gives 0xFFFFFFFF for white.
         */
        public int getSignTextColor() {
            if ("1".equals(processStatus) || "3".equals(processStatus))
                return Color.parseColor("#5E5E5E");
            else
                return Color.parseColor("#FFFFFF");
        }

        /**
         * Negates the shared test, so it is true exactly when getSignTitleName returns 待我签署, for
         * example with processStatus "2" or null.
         */
        public boolean isMeSign() {
            return !("1".equals(processStatus) || "3".equals(processStatus));
        }
    }

    /**
     * Links a signed file's uid to its informId and patientSignInfoId; Lombok generates all of its
     * accessors.
     */
    @Getter
    @Setter
    @ToString
    public static class SignFiles implements Serializable {

        /** 返回文件唯一标识符 */
        private String fileUid;
        private String informId;
        private String patientSignInfoId;

    }

    /**
     * Returns null until setBody is called, since the field has no initial value.
     */
    public Body getBody() {
        return body;
    }
}
