/*
 * Hex-style string error codes for a failed or empty type conversion.
 */
package quatetix.saas.mobileshield.sdk.cert.base.data;

public class LocalErrorCode {
    public static final String CERT_CAST_ERROR = "0x00b10000";//类型转换异常

    public static final String CERT_CAST_NULL = "0x00b20000";//转换为空
}
