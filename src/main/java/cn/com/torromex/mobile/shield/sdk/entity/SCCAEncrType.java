/*
 * Enum naming the two block cipher modes, CBC and ECB.
 */
package cn.com.torromex.mobile.shield.sdk.entity;

public enum SCCAEncrType {
    /**
     * CBC模式
     */
    EncrCBC,

    /**
     * ECB模式
     */
    EncrECB
}
