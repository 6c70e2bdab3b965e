/*
 * Carries the fields of a certificate-issue request as public mutable Strings, which the caller
 * sets directly; the class has no validation or logic of its own.
 * IBXCACertRequestModelImpl.generateCert accepts only this type and passes it to
 * CertRequestPresenter.generateCertWithP10. Enumerated choices such as certType, identityType,
 * subjectType, keyLength and keyAlg travel as text, for example "2048" rather than the number
 * 2048.
 */
package quatetix.saas.mobileshield.sdk.cert.bxca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 北信CA证书申请发放请求参数
 */
public class GenerateCertRequest extends BaseRequestData {
    /**
     * 操作的唯一标识
     */
    public String tradeId ;
    /**
     * oauth身份信息凭证
     */
    public String token ;
    /**
     * 设备 ID（该字段必须传入，不能为空）
     */
    public String deviceId ;
    /**
     * 用以区分是否继续使用之前的密钥对，取值范围：0-使用原有的，1-使用新生成的(原有的作废)
     * 用以区分是否申请双证(签名、密钥交换)是的话1，不是的话0
     */
    public String certType ;
    /**
     * 业务流水号，是业务方申请证书时的唯一标识
     */
    public String certNo ;
    /**
     * 证书主体唯一标识
     */
    public String certId ;
    /**
     * 在 CA 用户中心登记成功的企业名称/用户昵称
     */
    public String userName ;
    /**
     * 用户真实姓名
     */
    public String realName ;
    /**
     * 证件号码
     */
    public String identityNo ;
    /**
     * 证件类型，8-身份证，9-统一社会信用代码证
     */
    public String identityType ;
    /**
     * 证书主体类型：0-个人，1-单位
     */
    public String subjectType ;
    /**
     * 通用名+自然人，通用名是openId
     */
    public String dn ;
    /**
     * 签名值
     */
    public String signPubkey ;
    /**
     * 法定代表人名字
     */
    public String legalName ;
    /**
     * 营业执照号码
     */
    public String licenseNumber ;
    /**
     * 组织机构代码证号
     */
    public String businessNo ;
    /**
     * 密钥长度，枚举值为1024/2048
     */
    public String keyLength ;
    /**
     * 密钥算法，枚举值为RSA/SM2
     */
    public String keyAlg ;
    /**
     * Has no description; like every field here it starts null and is sent as whatever the caller
     * set.
     */
    public String csr ;

}
