/*
 * Request body for RSA certificate update or revocation: Data adds the user PIN and the client-set
 * DN to BaseData, and SignV carries the signature, its algorithm and the signing certificate.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * RSA证书更新、注销请求
 */
public class SocketRequestRSAUpdateCertData implements Serializable {

    public UpdateCertBaseData Data;
    public SignV SignV;

    public class UpdateCertBaseData extends BaseData {
        public String pin;    //用户操作密码
        public String dn;     //由客户端设置的用户 DN
    }

    public class SignV {
        public String signature;        //签名值
        public String signAlgorithm;    //签名算法
        public String cert;             //签名证书
    }
}
