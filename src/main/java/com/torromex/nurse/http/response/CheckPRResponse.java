/*
 * Wraps a single boolean flag, existRecord, as the response body. The outer class adds only the
 * body accessor pair and a toString that nests the body's own text.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

public class CheckPRResponse extends BaseResponse {
    private Body body;

    public void setBody(Body body) {
        this.body = body;
    }

    public Body getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "CheckPRResponse(body=" + this.getBody() + ")";
    }

    public static class Body implements Serializable {
        /**
         * A primitive, so it starts false. A body whose flag was never set reads the same as an
         * explicit false.
         */
        private boolean existRecord;

        public void setExistRecord(boolean existRecord) {
            this.existRecord = existRecord;
        }

        @Override
        public String toString() {
            return "CheckPRResponse.Body(existRecord=" + this.isExistRecord() + ")";
        }

        public boolean isExistRecord() {
            return existRecord;
        }
    }
}
