/*
 * Wraps one nested Info record holding contact strings, a public key and isOut, delivered through
 * IInfoListener.onSuccess.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

import java.io.Serializable;

public class InfoBaseDataBean implements Serializable{
    public Info info;

    public class Info{
        public String comname;
        public String phone;
        public String email;
        public String publicKey;
        public String isOut;
    }
}
