/*
 * Result of key generation plus certificate request. The same object type goes to the success
 * callback and to the error callback.
 */
package quatetix.saas.mobileshield.sdk.business.bean.responsebean;

import java.io.Serializable;

/**
 * 生成密钥并申请证书的结果；成功和失败都用这个对象回调
 */
public class CUSCertResponseData implements Serializable {
    public String errorCode;    //服务器结果码或本地错误码
    public String errorMsg;     //错误信息
    public String cert;         //签发的证书
    public String publicKey;    //协同生成的公钥
}
