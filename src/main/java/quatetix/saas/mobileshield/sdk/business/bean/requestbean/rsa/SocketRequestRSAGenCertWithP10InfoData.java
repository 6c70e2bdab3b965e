/*
 * Request body for RSA certificate generation from a P10 request: Data carries the Base64 P10 and
 * the caller's UserInfoForP10Data and has no PIN field, and SignV carries the signature, its
 * algorithm and the signing certificate.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * RSA使用P10信息生成证书请求
 */
public class SocketRequestRSAGenCertWithP10InfoData implements Serializable {

    public Data Data;
    public SignV SignV;

    public class Data extends BaseData {
        public String p10;                     //证书请求（Base64）
        public UserInfoForP10Data certData;    //证书申请中的用户信息
    }

    public class SignV {
        public String signature;        //签名值
        public String signAlgorithm;    //签名算法
        public String cert;             //签名证书
    }
}
