/*
 * Holds the fields of one response as a mutable, serializable bean. Lombok generates getters,
 * setters, toString, a builder and both an empty and an all-fields constructor, so callers may
 * fill any subset of the fields.
 */
package cn.com.torromex.mobileshielduikit.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;

@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Response implements Serializable {
    private String result;
    private String msg;

    /**
     * Pins the JSON key to the upper-case name; without it fastjson derives the key from the
     * accessor name, which need not match.
     */
    @JSONField(name = "CSR")
    private String CSR;
    private String plain;
    private String ciphertext;
    private String sign;
    /**
     * Fixes the JSON key as written, capital initial included, the same way as CSR.
     */
    @JSONField(name = "P7Sign")
    private String P7Sign;

    private String username;
    private String pin;
    private String platform;
    private String companyId;
    private String license;
    private String companySecret;
    private String operationType;

    private RequestParams.SignData signData;
    private CertInfoDataBean.Info info;
    private CertBaseDataBean.Cert cert;
    private String appVersion;
    private String appPackage;
    private String deviceToken;
    private String appDisplayName;
    private String systemVersion;
    private String deviceModel;
    private List<SignOrigin> signList;
    private String base64;

    private String time;
    private String filePath;
    private String notBefore;
    private String notAfter;
    private String busiType;
    private String certCn;
    private String certBase64;
    private String certSn;
    private String entityId;
}
