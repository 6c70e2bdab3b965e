/*
 * Declares twelve certificate lifecycle operations, such as apply, renew, reissue, recover,
 * revoke, extend, freeze and thaw, plus apply and update from P10 data. Every method takes the
 * same three arguments: account and key details in a BaseMSInfo, operation data in a
 * BaseRequestData, and an ICertBaseListener. No method returns a value, so any outcome the caller
 * needs must come back through the listener argument.
 */
package quatetix.saas.mobileshield.sdk.cert.base.define;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;

/**
 * Implementers must supply all twelve methods, and every caller must catch or declare the checked
 * Exception that each method declares.
 */
public interface ICertRequestModel {
    /**
     * 第三方证书申请
     * @param certActionListener 申请回调
     */
    void generateCert(BaseMSInfo msCertInfo, BaseRequestData requestBaseData,
                      ICertBaseListener certActionListener) throws Exception;
    /**
     * 第三方证书更新
     * @param certActionListener  更新回调
     */
    void updateCert(BaseMSInfo msCertInfo, BaseRequestData requestBaseData,
                    ICertBaseListener certActionListener) throws Exception;

    /**
     * Description: 申请证书，重发证书
     * @param certActionListener  申请证书回调
     */
    void reissueCert(BaseMSInfo msCertInfo, BaseRequestData requestBaseData,
                    ICertBaseListener certActionListener) throws Exception;

    /**
     * Description: 恢复证书
     * @param certActionListener  更新回调
     */
    void recoverCertThird(BaseMSInfo msCertInfo, BaseRequestData requestBaseData,
                    ICertBaseListener certActionListener) throws Exception;

    /**
     * Description: 吊销证书
     * @param certActionListener 更新回调
     */
    void revokeCert(BaseMSInfo msCertInfo, BaseRequestData requestBaseData,
                    ICertBaseListener certActionListener) throws Exception;

    /**
     * Description: 延期接口
     * @param certActionListener 更新回调
     */
    void delayCert(BaseMSInfo msCertInfo, BaseRequestData requestBaseData,
                    ICertBaseListener certActionListener) throws Exception;

    /**
     * Description: 冻结接口
     * @param certActionListener 更新回调
     */
    void freezeCert(BaseMSInfo msCertInfo, BaseRequestData requestBaseData,
                    ICertBaseListener certActionListener) throws Exception;
    /**
     * Description: 解冻接口
     * @param certActionListener 更新回调
     */
    void thawCert(BaseMSInfo msCertInfo, BaseRequestData requestBaseData,
                    ICertBaseListener certActionListener) throws Exception;
    /**
     * Description: 证书中更改用户信息
     * @param certActionListener 更新回调
     */
    void changeCertUserInfo(BaseMSInfo msCertInfo, BaseRequestData requestBaseData,
                            ICertBaseListener certActionListener) throws Exception;
    /**
     * Description:其他业务
     * @param certActionListener 更新回调
     */
    void doOtherThings(BaseMSInfo msCertInfo, BaseRequestData requestBaseData,
                       ICertBaseListener certActionListener) throws Exception;

    /**
     * Description:p10申请证书
     */
    void generateCertWithP10(BaseMSInfo msCertInfo, BaseRequestData requestBaseData,
                       ICertBaseListener certActionListener) throws Exception;

    /**
     * Description:p10更新证书
     */
    void updateCertWithP10(BaseMSInfo msCertInfo, BaseRequestData requestBaseData,
                     ICertBaseListener certActionListener) throws Exception;
}
