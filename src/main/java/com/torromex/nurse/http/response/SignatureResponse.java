/*
 * Response model whose body is a list of signature image records, each with file details, image
 * data, a nurse number and three boolean flags.
 */
package com.torromex.nurse.http.response;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 获取签名图片 接口相应bean
 */
@Getter
@Setter
@ToString
public class SignatureResponse extends BaseResponse {

    private List<Signature> body;


    @Getter
    @Setter
    @ToString
    public static class Signature implements Serializable {
        private String createTime;
        private String extension;
        private String fileName;
        /**
         * Lombok names the accessors isHandwrite() and setHandwrite(), while Gson still matches
         * the JSON key "isHandwrite" by the field name.
         */
        private boolean isHandwrite;
        private String id;
        private String imgData;
        private boolean isDefault;
        private String nurseNo;
        private boolean isValid;
    }

}
