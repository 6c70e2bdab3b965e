/*
 * Request body for importing an RSA P10 request: Data adds the user PIN and the Base64 P10 to
 * BaseData, and SignV carries the signature, its algorithm and the signing certificate.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * RSA导入P10请求
 */
public class SocketRequestRSAImportP10Data implements Serializable {

    public Data Data;
    public SignV SignV;

    public class Data extends BaseData {
        public String pin;    //用户操作密码
        public String P10;    //证书请求（Base64）
    }

    public class SignV {
        public String signature;        //签名值
        public String signAlgorithm;    //签名算法
        public String cert;             //签名证书
    }
}
