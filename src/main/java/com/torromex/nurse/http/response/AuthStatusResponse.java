/*
 * Response carrying one AuthStatus body that says whether passwordless authorization is on, with
 * its token and validity window.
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
public class AuthStatusResponse extends BaseResponse {
    private AuthStatus body;

    @Getter
    @Setter
    @ToString
    public static class AuthStatus implements Serializable{
        /**
         * Primitive boolean, so it reads false when never set.
         */
        private boolean passwordlessAuthEnabled;
        private String authToken;
        private String validStart;
        private String validEnd; // 授权结束时间
    }
}
