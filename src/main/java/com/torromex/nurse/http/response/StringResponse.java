/*
 * Response model whose body is a single plain string, with Lombok-generated accessors and
 * toString.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class StringResponse extends BaseResponse {
    private String body;
}
