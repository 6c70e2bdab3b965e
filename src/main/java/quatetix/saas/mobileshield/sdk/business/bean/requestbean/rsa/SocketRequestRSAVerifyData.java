/*
 * Request body for RSA signature verification: Data holds the Base64 digest e and the Base64
 * signature to check and has no PIN, and SignV carries the signature, its algorithm and the
 * signing certificate.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * RSA验签请求
 */
public class SocketRequestRSAVerifyData implements Serializable {

    public VerifyBaseData Data;
    public SignV SignV;

    public class VerifyBaseData extends BaseData {
        public String e;           //待签名数据的摘要（Base64）
        public String signData;    //签名值（Base64）
    }

    public class SignV {
        public String signature;        //签名值
        public String signAlgorithm;    //签名算法
        public String cert;             //签名证书
    }
}
