/*
 * Certificate payload parsed from the getCert command's reply. Its single info object holds the
 * Base64 signing and encryption certificates and the enveloped encryption private key.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

import java.io.Serializable;

public class CertInfoDataBean implements Serializable{
    public Info info;

    public class Info{
        public String signCert;     //签名证书（Base64）
        public String encCert;      //加密证书（Base64）
        public String encPrivate;   //加密证书的私钥（数字信封）
    }
}
