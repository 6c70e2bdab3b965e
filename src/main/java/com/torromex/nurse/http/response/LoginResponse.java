/*
 * Wraps a User object as the response body; the body stays null until setBody runs, and getBody
 * returns the stored reference unchanged.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import com.torromex.nurse.entity.User;

public class LoginResponse extends BaseResponse {

    private User body;

    public void setBody(User body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "LoginResponse(body=" + this.getBody() + ")";
    }

    public User getBody() {
        return this.body;
    }

}
