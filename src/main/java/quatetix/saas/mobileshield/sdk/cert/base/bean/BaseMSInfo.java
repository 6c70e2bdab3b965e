/*
 * Account details for certificate operations: the company ID and secret key, the user name and
 * PIN, and the key type together with its length in algLength.
 */
package quatetix.saas.mobileshield.sdk.cert.base.bean;

import java.io.Serializable;

/**
 * 证书操作的手机盾账号信息
 */
public class BaseMSInfo implements Serializable {
    public String companyId;    //公司ID
    public String secretKey;    //公司密钥
    public String username;     //用户名称
    public String pin;          //用户口令
    public String keyType;      //密钥类型：SM2或RSA
    public int algLength;       //密钥长度
}
