/*
 * Carries the certificate-binding (whitelist) query result, which is also the source of the
 * certificate id. It holds flags for a bound local certificate and a bound cloud certificate,
 * whether each is new, and the id, serial, expiry and entity strings.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 白名单（用户证书绑定情况）查询 & 获取证书ID
 */
@Getter
@Setter
@ToString
public class UserCertStatusResponse extends BaseResponse {

    private UserCertStatus body;

    @Getter
    @Setter
    @ToString
    public static class UserCertStatus implements Serializable {
        private boolean hasCert;
        /**
         * Lombok strips the is prefix from boolean fields, so the accessors are isNewCert and
         * setNewCert; isNewCloudCert works the same way.
         */
        private boolean isNewCert;
        private boolean hasCloudCert;
        private boolean isNewCloudCert;
        private String certId;
        private String certSn;
        private String notAfter;
        private String cloudNotAfter;
        private String entityId;
    }

}
