/*
 * Same command-plus-data shape as RequestInfo. Its inner Data subclass adds signing-record fields
 * and needs an enclosing RequestSignInfo.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody;

import java.io.Serializable;

public class RequestSignInfo implements Serializable{
    public String command;
    public RequestBaseData data;

    public class Data extends RequestBaseData{
        public String loginid;
        public String signTime;
        public String clientType;
        public String signstr;
        public String result;
    }
}
