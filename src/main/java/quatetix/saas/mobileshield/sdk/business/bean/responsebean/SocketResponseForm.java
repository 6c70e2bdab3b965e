/*
 * Response envelope that pairs a Data payload (message, result and SM2-style response info) with a
 * SignV signature part.
 */
package quatetix.saas.mobileshield.sdk.business.bean.responsebean;

import java.io.Serializable;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Data;

public class SocketResponseForm implements Serializable {
    public SocketResponseData Data;

    public SocketResponseSignV SignV;

    /**
     * Because this class is static nested, it can be created without an enclosing
     * SocketResponseForm.
     */
    public static class SocketResponseData implements Serializable {
        public String msg;
        public String result;
        public SocketResponseSM2Data.ResponseInfo responseInfo;
    }
}
