/*
 * Shared request bean for updateCert, delayCert, recoverCertThird and changeCertUserInfo in
 * IBXCACertRequestModelImpl. Those methods check only that the request is this type, then pass it
 * to the matching CertRequestPresenter method. All fields are public Strings that start null.
 * Besides the issue fields it adds timing, business-code and provider fields, and codes such as
 * caProvider "1" or bussinessCode "2" are carried as text.
 */
package quatetix.saas.mobileshield.sdk.cert.bxca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * 更新/延期/恢复三方证书(一码多证延期场景)/证书用户信息变更
 */
public class UpdateCertsRequest extends BaseRequestData {
    /**
     * Has no description; it is kept as text and sent as the caller set it, like endTime below.
     */
    public String time ;
    /**
     * cert_valid_type 证书有效期标识，“3”(永久有效)
     * 延期操作时，此字段为必填包含在业务数据内的字段。
     */
    public String endTime ;
    /**
     * 操作的唯一标识
     */
    public String tradeId ;
    /**
     * oauth身份信息凭证
     */
    public String token ;
    /**
     * 北信CA，devId传"0"
     */
    public String deviceId ;
    /**
     * 用以区分是否继续使用之前的密钥对，取值范围：0-使用原有的，1-使用新生成的(原有的作废)
     *用以区分是否申请双证(签名、密钥交换)是的话1，不是的话0
     */
    public String certType ;

    /**
     * Has no description here; the matching field in GenerateCertRequest is described as the
     * certificate subject's unique identifier.
     */
    public String certId ;
    /**
     * 业务流水号，是业务方申请证书时的唯一标识
     */
    public String certNo ;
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
     * 签名值
     */
    public String signPubkey ;
    /**
     * 通用名+自然人，通用名是openId
     */
    public String dn ;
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
     * 业务代码 1-上海 CA，2-北信 CA
     */
    public String bussinessCode ;
    /**
     * 证书提供商 ，"上海CA 0"，"北信CA 1"
     */
    public String caProvider ;
    /**
     * 申请证书时的签名值
     */
    public String csr ;
}
