/*
 * Request that asks the server whether a user is already registered. Data adds an int appType,
 * which defaults to 0, to the BaseData fields, and SignV carries the signature, its algorithm and
 * the signing certificate.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.base.BaseData;

/**
 * 通过服务器查询是否注册过
 */
public class SocketRequestQueryUserByUdidData implements Serializable {

    public SignV SignV;
    public Data Data;

    public class SignV {
        public String signature;        //签名值
        public String signAlgorithm;    //签名算法
        public String cert;             //签名证书

    }

    public class Data extends BaseData {
        public int appType;
    }
}
