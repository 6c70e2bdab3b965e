/*
 * One signing item read from or written to JSON.
 */
package cn.com.torromex.mobileshielduikit.entity;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SignOrigin {
    private String requestId;
    private String toSign;
    private String signValue;

    /**
     * Keeps the is prefix in the JSON key, which boolean accessor naming would drop.
     */
    @JSONField(name = "isOriBase64Decode")
    private boolean isOriBase64Decode;
    @JSONField(name = "isSucess")
    private boolean isSucess;

}
