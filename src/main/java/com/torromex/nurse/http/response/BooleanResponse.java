/*
 * Response whose body is a single primitive boolean, false until set.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class BooleanResponse extends BaseResponse {
    private boolean body;
}
