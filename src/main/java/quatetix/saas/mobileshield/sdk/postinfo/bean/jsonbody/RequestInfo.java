/*
 * Request body that pairs a command name with its data. data is typed as RequestBaseData so that
 * the Data subclass, with its extra fields, can be assigned to it.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody;

import java.io.Serializable;

public class RequestInfo implements Serializable{
    public String command;
    public RequestBaseData data;

    /**
     * Data is a non-static inner class, so it must be created through an enclosing RequestInfo
     * instance.
     */
    public class Data extends RequestBaseData{
        public String operType;
        public int algLength;
        public int randomLen;//随机数长度
        public String loginid;
        public String passwd;
        public String oldPwd;
        public String comname;
        public String phone;
        public String email;
        public String type;
        public String signCert;
        public String encCert;
        public String encPrivate;

    }
}
