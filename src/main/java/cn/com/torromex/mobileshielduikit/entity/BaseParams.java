package cn.com.torromex.mobileshielduikit.entity;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

import lombok.Data;

@Data
public class BaseParams<T> implements Serializable {

    private int     code        ;
    private T       body        ;
    private String  message     ;
    private int     callBackCode;

    public static <T> BaseParams<T> parse(String json, Class<T> clz) {
        // Parsed raw first; when clz is String the body is returned as the JSON parser produced
        // it.
        BaseParams baseParams = JSON.parseObject(json, BaseParams.class);
        if (String.class.equals(clz)) {
            return baseParams;
        }
        // The body is serialized with toString() and parsed again into clz; a missing body is left
        // null.
        if (baseParams.getBody() != null) {
            baseParams.setBody(JSON.parseObject(baseParams.getBody().toString(), clz));
        }
        return baseParams;
    }

}
