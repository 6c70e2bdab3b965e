/*
 * Carries one Origin record of three strings as the response body. Origin is a static nested
 * Serializable class, so it can be serialized apart from the wrapper.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

public class OriginResponse extends BaseResponse {

    /**
     * Null until setBody runs; getBody returns whatever reference was stored last.
     */
    private Origin body;

    @Override
    public String toString() {
        return "OriginResponse(body=" + this.getBody() + ")";
    }

    public void setBody(Origin body) {
        this.body = body;
    }

    public Origin getBody() {
        return this.body;
    }

    public static class Origin implements Serializable {
        private String baseId;
        private String sign;
        private String type;

        @Override
        public String toString() {
            // Lists sign before baseId, an order unlike the declarations, and prints null for any
            // field never set.
            return "OriginResponse.Origin(sign=" + this.getSign() + ", baseId=" + this.getBaseId() + ", type=" + this.getType() + ")";
        }

        public void setBaseId(String baseId) {
            this.baseId = baseId;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSign() {
            return this.sign;
        }

        public String getBaseId() {
            return this.baseId;
        }

        public String getType() {
            return this.type;
        }
    }
}
