package quatetix.saas.mobileshield.sdk.business.bean.responsebean;

import java.io.Serializable;

/**
 * 服务器应答的签名块（SignV）；客户端不读取其内容
 */
public class SocketResponseSignV implements Serializable {
}
