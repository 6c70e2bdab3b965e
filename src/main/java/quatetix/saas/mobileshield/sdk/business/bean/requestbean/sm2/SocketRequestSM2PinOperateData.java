/*
 * Request body shared by the SM2 PIN operations. Data is typed PinOperateData but keeps the field
 * name Data, and it adds to BaseData the current PIN and a new PIN. SignV holds the signature,
 * algorithm and signing certificate.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * SM2口令操作请求（checkPin / changePin / ResetPin）
 */
public class SocketRequestSM2PinOperateData implements Serializable {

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
