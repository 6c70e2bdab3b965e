/*
 * Base for JSON responses, holding the result code, message and success flag. Setters and toString
 * come from Lombok, while the getters are written out by hand.
 */
package cn.com.torromex.http.response;

import java.io.Serializable;

import lombok.Setter;
import lombok.ToString;

/**
 * 通用响应：result_code、result_msg、success，子类各自加 body
 */
@Setter
@ToString
public class BaseResponse implements Serializable {

    /**
     * 字段名与 JSON 键一致（蛇形命名）
     */
    private int result_code;
    private String result_msg;
    private boolean success;

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public boolean isSuccess() {
        return success;
    }
}
