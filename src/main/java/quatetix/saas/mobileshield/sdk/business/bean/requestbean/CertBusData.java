/*
 * Business details attached when a certificate is applied for, updated or revoked, as ten public
 * string fields. Callers assign the fields directly since there are no setters; every field except
 * seqNumber has a getter.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean;

import java.io.Serializable;

/**
 * 申请、更新、吊销证书时附带的业务信息
 */
public class CertBusData implements Serializable {
    public String seqNumber;        //交易流水号
    public String idNumber;         //证件号码
    public String unitedNo;         //统一社会信用代码
    public String appType;          //应用类型
    public String cardType;         //证件类型
    public String opName;           //经办人姓名
    public String depType;          //部门类型
    public String idType;           //身份类型
    public String depInCode;        //部门内部编码
    public String operType;         //操作类型

    public String getIdNumber() {
        return idNumber;
    }

    public String getUnitedNo() {
        return unitedNo;
    }

    public String getAppType() {
        return appType;
    }

    public String getCardType() {
        return cardType;
    }

    public String getOpName() {
        return opName;
    }

    public String getDepType() {
        return depType;
    }

    public String getIdType() {
        return idType;
    }

    public String getDepInCode() {
        return depInCode;
    }

    public String getOperType() {
        return operType;
    }
}
