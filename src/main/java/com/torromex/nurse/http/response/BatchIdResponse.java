/*
 * Response whose body is a list of BatchId entries, each wrapping one String id.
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
public class BatchIdResponse extends BaseResponse {
    private List<BatchId> body;  // 批次

    @ToString
    public static class BatchId implements Serializable {
        @Getter
        @Setter
        private String id;
    }
}
