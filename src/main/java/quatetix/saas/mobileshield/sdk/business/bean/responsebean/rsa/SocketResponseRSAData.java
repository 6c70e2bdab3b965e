/*
 * RSA response payload. It holds message, result, command and signing certificate at the top
 * level, and responseInfo groups p, d1, decData, signData, systemTime, totpResult and cert as
 * strings.
 */
package quatetix.saas.mobileshield.sdk.business.bean.responsebean.rsa;

import java.io.Serializable;

public class SocketResponseRSAData implements Serializable {
    public String msg;
    public String result;
    public String command;
    public ResponseInfo responseInfo;
    public String signCert;


    public class ResponseInfo implements Serializable {
        public String p;
        public String d1;
        public String decData;
        public String signData;
        public String systemTime;
        public String totpResult;
        public String cert;
    }
}
