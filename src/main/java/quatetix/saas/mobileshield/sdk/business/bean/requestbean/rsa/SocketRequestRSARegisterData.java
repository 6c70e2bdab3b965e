/*
 * RSA registration request whose single Data field carries every BaseData field plus the PIN, TOTP
 * algorithm, client-set DN and TOTP value.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.rsa;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

public class SocketRequestRSARegisterData implements Serializable {
    public Data Data;

    /**
     * Data is a non-static inner class, so it is built through an outer instance.
     */
    public class Data extends BaseData {
        public String pin;              //用户操作密码
        public String totpAlg;          //TOTP 初始密钥的生成算法
        public String dn;               //由客户端设置的用户 DN
        public String checkTOTP;        //TOTP 值
    }
}
