/*
 * String holder for certificate data; the two KMC fields default to empty strings and the others
 * default to null.
 */
package cn.com.torromex.mobile.shield.sdk.entity;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class CertVO {
    private String certBase64;
    private String certP7b;
    private String certSignBufKmc = "";
    private String certKmcRep1 = "";
}
