/*
 * Declares the synchronous server operations tied to a login id: querying certificate info and
 * sign records, registering and checking a user, recording, fetching and deleting certificates or
 * keys. It also holds the algorithm and operation codes these calls take. Every method declares
 * Exception, so failures reach the caller as thrown exceptions.
 */
package quatetix.saas.mobileshield.sdk.postinfo.sync.define;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;

public interface SyncPostModel {
    /**
     * The only algorithm names the implementation accepts; any other value makes every typed call
     * throw.
     */
    String ALGORITHM_TYPE_RSA = "RSA";
    String ALGORITHM_TYPE_SM2 = "SM2";
    /**
     * The only RSA sizes the implementation accepts; for SM2 no length is checked.
     */
    int RSA_1024 = 1024;
    int RSA_2048 = 2048;

    /**
     * Codes passed as operatorType to recordCert, which sends them as their decimal text.
     */
    int OPERATE_TYPE_C33 = 0;
    int OPERATE_TYPE_C31_SIGN_CERT = 1;
    int OPERATE_TYPE_C31_ENC_CERT = 2;
    int OPERATE_TYPE_C31_ENC_PRIVATE = 3;
    int OPERATE_TYPE_C32_SIGN_CERT__ENC_CERT = 4;
    int OPERATE_TYPE_C32_SIGN_CERT__ENC_PRIVATE = 5;
    int OPERATE_TYPE_C32_ENC_CERT__ENC_PRIVATE = 6;

    CertBaseDataBean getCertInfo(String loginid, int length, String type) throws Exception;

    SignInfoListDataBean getSignInfoList(String loginid) throws Exception;

    void register(String loginid, String password, String companyName,String phone,String email) throws Exception;

    void canRegisterUser(String loginid)throws Exception;

    void recordCert(String loginid,int length,String type, final int operatorType, final String encCert, final String signCert, final String encPrivateKey)throws Exception;

    CertInfoDataBean getCert(String loginid,int length,String type)throws Exception;

    void deleteKey(String loginid,int length,String type)throws Exception;
}
