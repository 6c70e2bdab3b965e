/*
 * Response type whose body is a Body with no fields, so the body's presence or absence is all it
 * adds to BaseResponse; toString prints ActiveResponse(body=ActiveResponse.Body()), or body=null
 * when no body is set.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

public class ActiveResponse extends BaseResponse {

    @Override
    public String toString() {
        return "ActiveResponse(body=" + getBody() + ")";
    }


    public void setBody(Body body) {
        this.body = body;
    }

    public Body getBody() {

        return body;
    }

    private Body body;

    public static class Body implements Serializable {


        @Override
        public String toString() {
            return "ActiveResponse.Body()";
        }
    }

}
