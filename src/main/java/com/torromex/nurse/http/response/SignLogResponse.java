/*
 * Response model for a page of signature logs. body wraps a list of records, and each record holds
 * a name, a signing time in milliseconds as a long, and an environment type string.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 签名日志（分页）
 */
@Getter
@Setter
@ToString
public class SignLogResponse extends BaseResponse {
    private SignLog body;

    @Getter
    @Setter
    @ToString
    public static class SignLog implements Serializable {
        private List<Record> records;
    }

    @Getter
    @Setter
    @ToString
    public static class Record implements Serializable {
        private String name;
        /**
         * 签名时间（毫秒）
         */
        private long signDate;
        private String envType;
    }
}
