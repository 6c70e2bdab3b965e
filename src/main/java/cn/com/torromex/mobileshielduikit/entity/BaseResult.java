/*
 * A result envelope that carries a callback code, a callback name, content, a success flag, a
 * message and a typed payload. Lombok generates its accessors and builder.
 */
package cn.com.torromex.mobileshielduikit.entity;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

import lombok.Builder;
import lombok.Data;

/**
 * 返回值封装
 * @param <T>
 */
@Data
@Builder
public class BaseResult<T> implements Serializable {
    /**
     * 返回码
     */
    private int callBackCode;


    /**
     * 回调方法名
     */
    private String callbackActiveName;

    /**
     * 内容
     */
    private String content;

    /**
     * true成功 false 失败
     */
    private boolean result;


    /**
     * 消息
     */
    private String msg;

    /**
     * 返回值
     */
    private T data;

    /**
     * Serializes every field through the generated getters with fastjson.
     */
    public String toJson() {
        return JSON.toJSONString(this);
    }
}
