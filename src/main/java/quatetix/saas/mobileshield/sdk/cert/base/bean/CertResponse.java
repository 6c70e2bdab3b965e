/*
 * Result code and message of a failed certificate operation. Lombok generates a getter and a
 * setter for both private fields.
 */
package quatetix.saas.mobileshield.sdk.cert.base.bean;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 证书操作失败时回调的结果码和信息
 */
@Getter
@Setter
public class CertResponse implements Serializable {
    private String result;
    private String msg;
}
