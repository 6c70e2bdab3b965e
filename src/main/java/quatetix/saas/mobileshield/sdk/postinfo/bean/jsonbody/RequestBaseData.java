/*
 * Fields shared by request payloads. RequestInfo.Data and RequestSignInfo.Data extend it with
 * command-specific fields.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody;

import java.io.Serializable;

public class RequestBaseData implements Serializable {
    public String uid;
    public String secretKey;
    public String token;
    public String appId;
    public String clientId;
    public String udid;
    public String companyId;
}
