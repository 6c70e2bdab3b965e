/*
 * Request body for generating an SM2 key and applying for its certificate with business details.
 * Data holds the PIN, the DN, the public key p1 and the same nine business fields as CertBusData
 * apart from seqNumber, three more than the RSA variant. SignV holds the signature, its algorithm
 * and the signing certificate.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * SM2生成密钥并申请证书（带业务信息）请求
 */
public class CUSSocketRequestSM2CertData implements Serializable {

    public Data Data;
    public SignV SignV;

    public class Data extends BaseData {
        public String pin;          //用户操作密码
        public String dn;           //由客户端设置的用户 DN
        public String p1;           //用户其中一个公钥
        public String idNumber;     //证件号码
        public String opName;       //经办人姓名
        public String cardType;     //证件类型
        public String unitedNo;     //统一社会信用代码
        public String operType;     //操作类型
        public String appType;      //应用类型
        public String idType;       //身份类型
        public String depType;      //部门类型
        public String depInCode;    //部门内部编码
    }

    public class SignV {
        public String signature;        //签名值
        public String signAlgorithm;    //签名算法
        public String cert;             //签名证书
    }
}
