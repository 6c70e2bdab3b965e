/*
 * Builds per-user storage keys by putting the current user id, read from local storage on each
 * call, in front of a fixed suffix, so keys follow whichever user is saved at that moment.
 * move2Local copies the saved device id into the LDID key, and getLDID reads it back.
 */
package com.torromex.nurse.entity;

import android.text.TextUtils;

import cn.com.torromex.util.SPUtil;

/**
 * 全局配置：当前域名，以及按用户区分的本地存储键（键 = 用户id + 后缀）。
 * 还没有保存用户时用户id按空串处理，不会抛异常。
 */
public class Config {

    /**
     * 当前服务器地址，必须以斜杠结束
     */
    public static String DOMAIN = Constant.DEFALUTDOMAIN;

    /**
     * These are suffixes only; a full key is userId() followed by one of them, e.g. user id 12
     * gives "12CERTPIN".
     */
    private static final String CERT_PIN = "CERTPIN";
    private static final String FACE_PIN = "FACEPIN";
    private static final String FREE_NONCE = "FREENONCE";
    private static final String DID = "DID";
    private static final String LDID = "LDID";

    /**
     * 当前用户id，没有用户时为空串
     */
    private static String userId() {
        // Any failure reading the saved user is swallowed, so every key falls back to the bare
        // suffix, e.g. "FACEPIN".
        try {
            User user = SPUtil.get(Constant.USER, User.class);
            if (user != null && !TextUtils.isEmpty(user.getId())) {
                return user.getId();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * 证书密码的键（与 Constant.getCertPin() 相同）
     */
    public static String getCertPin() {
        return userId() + CERT_PIN;
    }

    /**
     * 人脸登录/签名使用的证书密码的键
     */
    public static String getFacePin() {
        return userId() + FACE_PIN;
    }

    /**
     * 指纹登录/签名使用的证书密码的键
     */
    public static String getFingerPin() {
        return userId() + Constant.FINGERPIN;
    }

    /**
     * 免密登录凭据（BiometricNonce）的键
     */
    public static String getFreeNonce() {
        return userId() + FREE_NONCE;
    }

    /**
     * 申请/更新证书时保存的设备id的键
     */
    public static String getDID() {
        return userId() + DID;
    }

    /**
     * 本机证书标记：move2Local() 之后为当时保存的设备id，之前为空串。
     * 与 getDID() 的值都为空时，手机盾用户名取 EncryptUtil.encryUserName（旧方式）
     */
    public static String getLDID() {
        String value = SPUtil.get(userId() + LDID, String.class);
        // A null read is returned as an empty string, so callers compare against "" and never
        // against null.
        return value == null ? "" : value;
    }

    /**
     * 把 getDID() 下保存的设备id记为本机证书标记，此后手机盾用户名直接用用户id
     */
    public static void move2Local() {
        String did = SPUtil.get(getDID(), String.class);
        // If no device id is saved, nothing is written and getLDID keeps its previous value.
        if (!TextUtils.isEmpty(did)) {
            SPUtil.put(userId() + LDID, did);
        }
    }
}
