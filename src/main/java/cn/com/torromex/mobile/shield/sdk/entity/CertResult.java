/*
 * Serializable pairing of a username with its CACertInfo, with Lombok generating the accessors,
 * builder, both constructors and toString.
 */
package cn.com.torromex.mobile.shield.sdk.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@ToString
public class CertResult implements Serializable {

    private String username;
    private CACertInfo caCertInfo;
}
