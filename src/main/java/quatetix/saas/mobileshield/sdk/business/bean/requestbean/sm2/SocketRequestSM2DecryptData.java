/*
 * Request body for SM2 collaborative decryption, made of a Data block and a SignV block. Data adds
 * to BaseData the PIN, the client's partial decryption result, the ciphertext and the envelopes
 * for batch decryption. SignV holds the signature, its algorithm and the signing certificate.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2;

import java.io.Serializable;
import java.util.List;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * SM2协同解密请求
 */
public class SocketRequestSM2DecryptData implements Serializable {

    public Data Data;
    public SignV SignV;

    public class Data extends BaseData {
        public String pin;                              //用户操作密码
        public String firstCipher;                      //客户端部分解密结果
        public String cipherData;                       //密文
        public List<BxCipherDecObj> bxCipherDecObjs;    //批量解密的数字信封
    }

    public class SignV {
        public String signature;        //签名值
        public String signAlgorithm;    //签名算法
        public String cert;             //签名证书
    }
}
