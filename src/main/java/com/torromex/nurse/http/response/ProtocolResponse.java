/*
 * Response model for a protocol document: body holds its name, version and HTML content, which
 * AuthAddActivity renders and, under the old standard, signs.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 协议内容：名称、版本、HTML 正文
 */
@Getter
@Setter
@ToString
public class ProtocolResponse extends BaseResponse {
    private Protocol body;

    @Getter
    @Setter
    @ToString
    public static class Protocol implements Serializable {
        private String name;
        private String version;
        private String protocolContent;
    }
}
