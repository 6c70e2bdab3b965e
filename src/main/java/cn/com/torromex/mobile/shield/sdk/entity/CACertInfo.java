/*
 * Serializable holder for a signing certificate, an encryption certificate and the encryption
 * private key as strings, with Lombok-generated accessors, builder and constructors.
 */
package cn.com.torromex.mobile.shield.sdk.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CACertInfo implements Serializable {
    private String signCert;
    private String encCert;
    private String encPrivateKey;

}
