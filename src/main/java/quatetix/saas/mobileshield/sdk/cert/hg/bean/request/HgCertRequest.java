/*
 * Data part of a customs certificate revocation. It adds to BaseData the PIN and flat string
 * fields for the ID number, unified credit code, card, operator, department and operation type.
 */
package quatetix.saas.mobileshield.sdk.cert.hg.bean.request;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * 海关证书吊销请求的Data部分，业务字段取自CertBusData
 */
public class HgCertRequest extends BaseData {
    public String pin;          //用户口令
    public String idNumber;     //证件号码
    public String unitedNo;     //统一社会信用代码
    public String appType;      //应用类型
    public String cardType;     //证件类型
    public String opName;       //经办人姓名
    public String depType;      //部门类型
    public String idType;       //身份类型
    public String depInCode;    //部门内部编码
    public String operType;     //操作类型
}
