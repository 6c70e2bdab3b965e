/*
 * Wraps a list of SignProcess entities as the response body. The setter and getter store and
 * return that list unchanged, and toString prints it.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import com.torromex.nurse.entity.SignProcess;

import java.util.List;

public class CounterSignProcessResponse extends BaseResponse {

    private List<SignProcess> body;

    public void setBody(List<SignProcess> body) {
        this.body = body;
    }

    public List<SignProcess> getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "CounterSignProcessResponse(body=" + this.getBody() + ")";
    }
}
