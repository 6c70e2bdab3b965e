/*
 * Response whose Body holds an enabled flag, a day count, and begin and end values kept as
 * Strings.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class AutoSignResponse extends BaseResponse {
    private Body body;

    @ToString
    @Getter
    @Setter
    public static class Body implements Serializable{
        /**
         * days and enable are primitives, so they default to 0 and false.
         */
        private int days;
        private String begin;
        private String end;
        private boolean enable;
    }
}
