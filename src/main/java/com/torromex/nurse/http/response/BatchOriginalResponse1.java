/*
 * Same shape as BatchOriginalResponse, except each batch item pairs an informId with a val string.
 */
package com.torromex.nurse.http.response;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class BatchOriginalResponse1 extends BaseResponse {

    private Original body;

    @Getter
    @Setter
    @ToString
    public static class Original implements Serializable {
        private List<BatchOriginalResponse1.OriginalSign> data;
    }

    @Getter
    @Setter
    @ToString
    public static class OriginalSign implements Serializable {
        /**
         * These fields start as empty strings, so a field the JSON omits reads as empty rather
         * than null.
         */
        private String informId = "";
        private String val = "";
    }
}
