/*
 * Wraps a list of SignFile entries as the body; the list reference is stored and returned as is,
 * so it may be null or empty.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import com.torromex.nurse.entity.SignFile;

import java.util.List;

public class QueryFileListResponse extends BaseResponse {

    private List<SignFile> body;

    public void setBody(List<SignFile> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "QueryFileListResponse(body=" + this.getBody() + ")";
    }

    public List<SignFile> getBody() {
        return this.body;
    }
}
