/*
 * Certificate request whose Data does not extend BaseData. It redeclares the fields it needs and
 * adds phone, card type, card number and email, while SignV carries the signature, its algorithm
 * and the certificate.
 */
package quatetix.saas.mobileshield.sdk.business.bean.requestbean.sm2;

import java.io.Serializable;

public class SocketRequestSM2ZXCertData implements Serializable {
    public Data Data;
    public SignV SignV;

    public class Data {
        /**
         * command and certCommand are preset to CertOperate and GenerateCertThird, so each new
         * Data already carries them; assigning either field replaces the preset.
         */
        public String command = "CertOperate";     //本次交易请求的命令字
        public String certCommand = "GenerateCertThird";
        public String companyId;
        public String appId;
        public String username;
        public String pin;              //用户操作密码
        public String phone;
        public String seqNumber;        //交易流水号
        public String secretKey;
        public String cardType;
        public String cardNum;
        public String email;
        public String udid;             //远程终端识别中属性之一
        public String userId;
        public String keyType;
        public int keyLen;
        public String phoneBrand;
    }

    public class SignV {
        public String signature;        //签名值
        public String signAlgorithm;    //签名算法
        public String cert;             //签名证书
    }


}
