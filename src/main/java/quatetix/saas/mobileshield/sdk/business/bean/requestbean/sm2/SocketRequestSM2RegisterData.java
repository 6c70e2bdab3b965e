/*
 * SM2 registration request. Data extends BaseData, adding the PIN, a client-set DN and two public
 * key fields, p1 and P, which are separate fields despite their similar names.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

public class SocketRequestSM2RegisterData implements Serializable {

    public Data Data;

    public class Data extends BaseData {
        public String pin;              //用户操作密码
        public String dn;               //由客户端设置的用户 DN
        public String p1;                //用户其中一个公钥
        public String P;                //用户另一个公钥

    }
}
