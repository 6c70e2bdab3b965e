/*
 * String command names placed in request JSON. CERT_OPERATE goes in the command field, and most of
 * the others go in certCommand to pick the operation. REVOKE_CERT_Hg_THIRD is itself the command
 * of the separate revoke request.
 */
package quatetix.saas.mobileshield.sdk.cert.base.data;

/**
 * Description:
 * 常量
 */

public class LocalConstants {

    public static final String CERT_OPERATE = "CertOperate";//证书操作


    public static final String CERT_LEGAL_THIRD = "CertLegal";//数字证书有效性验证

    public static final String FREEZE_CERT_THIRD = "FreezeCertThird";//冻结证书

    public static final String DELAY_CERT_THIRD = "DelayCertThird";//延期证书

    public static final String THAW_CERT_THIRD = "ThawCertThird";//解冻证书

    public static final String UPDATE_CERT_USER_INFO_THIRD = "UpdateCertUserInfoThird";//变更证书中用户信息

    public static final String REVOKE_CERT_THIRD = "RevokeCertThird";//吊销证书

    public static final String RECOVER_CERT_THIRD = "RecoverCertThird";//恢复证书

    public static final String GENERATE_CERT_THIRD = "GenerateCertThird";//第三方证件申请

    public static final String REAPPLY_CERT_THIRD = "ReapplyCertThird";//申请证书，重发证书

    public static final String UPDATE_CERT_THIRD = "UpdateCertThird";//第三方证件更新

    /**
     * Its value differs from REVOKE_CERT_THIRD, so the two revoke paths reach the server under
     * different names.
     */
    public static final String REVOKE_CERT_Hg_THIRD = "RevokeCertHg";//吊销证书

}
