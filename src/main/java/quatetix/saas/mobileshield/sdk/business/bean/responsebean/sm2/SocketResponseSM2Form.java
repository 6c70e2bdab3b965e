/*
 * Parsed SM2 business response. It holds the payload in Data and the server's signature block in
 * SignV, whose class declares no fields of its own.
 */
package quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseSignV;

/**
 * SM2业务应答：{"Data":{...},"SignV":{...}}
 */
public class SocketResponseSM2Form implements Serializable {
    public SocketResponseSM2Data Data;
    public SocketResponseSignV SignV;
}
