/*
 * Holds the account details entered at registration; Lombok generates accessors, equals, hashCode,
 * a builder and both constructors, and it is serializable.
 */
package cn.com.torromex.mobileshielduikit.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MobileShieldRegisterInfo implements Serializable {
    private String password;
    private String email;
    private String comname;//登陆名称
    private String phone;
}
