/*
 * SM2 response payload. It holds message, result, command, server signing certificate and token, a
 * ResponseCert with the encrypted private key and two certificates, a list of BxCipherDecObj
 * entries, and a ResponseInfo with per-operation values. Of these classes, only ResponseInfo adds
 * methods.
 */
package quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2;

import java.io.Serializable;
import java.util.List;

import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;

public class SocketResponseSM2Data implements Serializable {

    public String msg;
    public String result;
    public String command;      //应用级命令字
    public String signCert;      // 服务器操作员签名证书
    public String token;       // token
    public ResponseCert responseCert;       // 证书集合


    public List<BxCipherDecObj> bxCipherDecObjs;
    public ResponseInfo responseInfo;

    public class ResponseCert implements Serializable {
        public String encPrivateKey;
        public String signCert;
        public String encCert;


    }

    public class ResponseInfo implements Serializable {
        public String p;
        public String r;
        public String s2;
        public String firstCipher;
        public String secondCipher;
        public String s3;
        public String userId;
        public String cert;
        public String random;
        public String systemTime;
        public String totpResult;

        /**
         * random is the only ResponseInfo field with a getter and setter. Both read and write the
         * public field directly, so either access path sees the same value.
         */
        public String getRandom() {
            return random;
        }

        public void setRandom(String random) {
            this.random = random;
        }

        @Override
        public String toString() {
            // Builds the text from p, r, s2, s3, firstCipher, secondCipher, cert and userId in
            // that order, each quoted. random, systemTime and totpResult do not appear, and a null
            // field prints as null inside the quotes.
            return "ResponseInfo{" +
                    "p='" + p + '\'' +
                    ", r='" + r + '\'' +
                    ", s2='" + s2 + '\'' +
                    ", s3='" + s3 + '\'' +
                    ", firstCipher='" + firstCipher + '\'' +
                    ", secondCipher='" + secondCipher + '\'' +
                    ", cert='" + cert + '\'' +
                    ", userId='" + userId + '\'' +
                    '}';
        }
    }


}
