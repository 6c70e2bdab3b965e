/*
 * Pairs a request id and the text to sign with its signature value and a verification flag; Lombok
 * generates accessors and both constructors.
 */
package cn.com.torromex.mobileshielduikit.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class SignInfo implements Serializable {
    private String requestId;
    private String signValue;
    private String toSign;
    private boolean verifyResult;
}
