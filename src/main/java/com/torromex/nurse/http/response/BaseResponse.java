/*
 * Common status fields that every response class here extends: a numeric result code, a result
 * message and a success flag, with Lombok setters and toString.
 */
package com.torromex.nurse.http.response;

import java.io.Serializable;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class BaseResponse implements Serializable {

    private int result_code;
    private String result_msg;
    private boolean success;

    public int getResult_code() {
        return result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public boolean isSuccess() {
        return success;
    }
}
