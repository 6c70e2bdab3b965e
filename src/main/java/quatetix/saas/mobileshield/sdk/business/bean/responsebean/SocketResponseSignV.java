package quatetix.saas.mobileshield.sdk.business.bean.responsebean;

import java.io.Serializable;

/**
 * 服务器应答的签名块
 */
public class SocketResponseSignV implements Serializable {
    public String signature;        //签名值
    public String signAlgorithm;    //签名算法
    public String cert;             //签名证书
}
