/*
 * Parsed RSA business response. It holds the payload in Data and the server's signature block in
 * SignV, whose class declares no fields of its own.
 */
package quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseSignV;

/**
 * RSA业务应答：{"Data":{...},"SignV":{...}}
 */
public class SocketResponseRSAForm implements Serializable {
    public SocketResponseRSAData Data;
    public SocketResponseSignV SignV;
}
