/*
 * Turns a key length into an algorithm and hash pair: 2048 yields RSA with SHA256, 256 yields SM2
 * with SM3, and any other length throws a parameter-error exception, so every built instance holds
 * one of these two pairs.
 */
package cn.com.torromex.mobile.shield.sdk.entity;

import cn.com.torromex.mobile.shield.sdk.ex.ResultCode;
import cn.com.torromex.mobile.shield.sdk.ex.SCCARuntimeException;

public class SCCACertAlgType {
    private String algType;
    private String hashAlg;
    private Integer val;


    public SCCACertAlgType(Integer val) {
        this.val = val;
        // Switching on the boxed value unboxes it, so a null length throws NullPointerException
        // before any case is tried.
        switch (val) {
            case 1024:
                throw new SCCARuntimeException(
                        ResultCode.param_error, "已过时, 1024已过时, 请使用2048位长度的密钥.");
            case 2048:
                algType = "RSA";
                hashAlg = "SHA256";
                break;
            case 256:
                algType = "SM2";
                hashAlg = "SM3";
                break;
            default:
                throw new SCCARuntimeException(
                        ResultCode.param_error, "不支持的算法类型");
        }
    }

    public static SCCACertAlgType SM2() {
        return new SCCACertAlgType(256);
    }

    public static SCCACertAlgType RSA() {
        return new SCCACertAlgType(2048);
    }

    public Boolean isSM2() {
        // Construction admits only 256 and 2048, so this comparison is true exactly for SM2.
        return val < 1024;
    }


    //// getter setter
    public Integer getVal() {
        return val;
    }

    public String getAlgType() {
        return algType;
    }

    public String getHashAlg() {
        return hashAlg;
    }

}
