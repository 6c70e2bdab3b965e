/*
 * Request body for RSA PIN checks and changes: the Data field is typed PinOperateData and holds
 * the current PIN and the new PIN, and SignV carries the signature, its algorithm and the signing
 * certificate.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * RSA口令操作请求（checkPin / changePin）
 */
public class SocketRequestRSAPinOperateData implements Serializable {

    public PinOperateData Data;
    public SignV SignV;

    public class PinOperateData extends BaseData {
        public String pin;       //用户操作密码
        public String newPin;    //新的用户操作密码
    }

    public class SignV {
        public String signature;        //签名值
        public String signAlgorithm;    //签名算法
        public String cert;             //签名证书
    }
}
