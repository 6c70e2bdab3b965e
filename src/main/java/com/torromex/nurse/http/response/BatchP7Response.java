/*
 * Response whose body is one Original object made of an entityId and a list of P7Sign pairs, each
 * pairing a baseId with a val.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class BatchP7Response extends BaseResponse {
    private Original body;

    /**
     * Lombok accessors are declared per field here, not on the class.
     */
    @ToString
    public static class Original implements Serializable {
        @Getter
        @Setter
        private List<P7Sign> data;
        @Getter
        @Setter
        private String entityId;
    }

    @ToString
    public static class P7Sign implements Serializable {
        /**
         * Both fields start as empty strings rather than null.
         */
        @Getter
        @Setter
        private String baseId = "";
        @Getter
        @Setter
        private String val = "";
    }
}
