/*
 * Wraps a single sign item as the body, reusing every field, getter and derived method of
 * InformResponse.Inform through the DetailInfo subclass.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

public class InformSignDetailRes extends BaseResponse {

    private DetailInfo body;

    @Override
    public String toString() {
        return "InformSignDetailRes(body=" + this.getBody() + ")";
    }

    public void setBody(DetailInfo body) {
        this.body = body;
    }

    public DetailInfo getBody() {
        return this.body;
    }

    public static class DetailInfo extends InformResponse.Inform {

        @Override
        public String toString() {
            // Prints fixed text with no field values, replacing the full listing inherited from
            // Inform.
            return "InformSignDetailRes.DetailInfo()";
        }
    }

}
