/*
 * Holds certificate details delivered to ICertListReturnListener.onSuccess as one nested Cert
 * whose fields are all plain strings. Cert.toString turns those fields into a fastjson JSON object
 * string.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class CertBaseDataBean implements Serializable{
    public Cert cert;

    /**
     * Cert is a non-static inner class, so a Cert can only be created through an enclosing
     * CertBaseDataBean instance.
     */
    public class Cert{
        public String country;
        public String from;
        public String to;
        public String hashAlg;
        public String issuer;
        public String pubKey;
        public String signAlg;
        public String seriealNum;
        public String version;
        public String user;
        public String trust;
        public String certId;

        @Override
        public String toString() {
            // Keys match the field names, including the spelling seriealNum. fastjson's default
            // serialization leaves null fields out, so unset values are absent from the string
            // rather than printed as null.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("country", country);
            jsonObject.put("from", from);
            jsonObject.put("hashAlg", hashAlg);
            jsonObject.put("issuer", issuer);
            jsonObject.put("pubKey", pubKey);
            jsonObject.put("seriealNum", seriealNum);
            jsonObject.put("signAlg", signAlg);
            jsonObject.put("to", to);
            jsonObject.put("version", version);
            jsonObject.put("user", user);
            jsonObject.put("trust", trust);
            jsonObject.put("certId", certId);
            return jsonObject.toString();
        }
    }
}
