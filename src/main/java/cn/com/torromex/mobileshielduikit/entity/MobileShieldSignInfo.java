/*
 * Serializable pair of login id and signing request, with Lombok getters, setters and toString but
 * no equals.
 */
package cn.com.torromex.mobileshielduikit.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class MobileShieldSignInfo implements Serializable {
    private String loginId;//用户名，区分大小写
    private String toSign;//用户p10请求
}
