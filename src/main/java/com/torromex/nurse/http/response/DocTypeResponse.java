/*
 * Wraps a list of key and value pairs, each a DocType, as the response body, with accessors that
 * store and return values unchanged.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class DocTypeResponse extends BaseResponse {
    private List<DocType> body;

    public void setBody(List<DocType> body) {
        this.body = body;
    }

    public List<DocType> getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "DocTypeResponse(body=" + this.getBody() + ")";
    }

    public static class DocType implements Serializable {
        /**
         * Both fields start as empty strings, so a DocType whose setters were never called returns
         * an empty string rather than null. Passing null to a setter still stores null.
         */
        private String key = "";
        private String val = "";

        @Override
        public String toString() {
            return "DocTypeResponse.DocType(key=" + this.getKey() + ", val=" + this.getVal() + ")";
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setVal(String val) {
            this.val = val;
        }

        public String getKey() {
            return key;
        }

        public String getVal() {
            return val;
        }
    }
}
