/*
 * Request body for SM2 collaborative signing, used for both Sign and SignWithToken. Data adds to
 * BaseData the PIN, the Base64 digest e of the data to sign and the client's random point Q1 for
 * this signature. SignV holds the signature, algorithm and certificate.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * SM2协同签名请求（Sign / SignWithToken）
 */
public class SocketRequestSM2SignData implements Serializable {

    public SignBaseData Data;
    public SignV SignV;

    public class SignBaseData extends BaseData {
        public String pin;    //用户操作密码
        public String e;      //待签名数据的摘要（Base64）
        public String q1;     //客户端本次签名的随机点Q1（Base64）
    }

    public class SignV {
        public String signature;        //签名值
        public String signAlgorithm;    //签名算法
        public String cert;             //签名证书
    }
}
