/*
 * Wraps a list of Signatory entries as the body; the list reference is stored and returned as is,
 * so it may be null or empty.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import com.torromex.nurse.entity.Signatory;

import java.util.List;

public class QueryPersonListResponse extends BaseResponse {

    private List<Signatory> body;

    public void setBody(List<Signatory> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "QueryPersonListResponse(body=" + this.getBody() + ")";
    }

    public List<Signatory> getBody() {
        return this.body;
    }
}
