/*
 * Response model for the home page's document types. Lombok generates the accessors and toString,
 * and body carries a list of entries that each hold an id and a name.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 首页文书类型
 */
@Getter
@Setter
@ToString
public class HomeDocTypeResponse extends BaseResponse {
    private List<DocType> body;

    @Getter
    @Setter
    @ToString
    public static class DocType implements Serializable {
        private String id;
        private String name;
    }
}
