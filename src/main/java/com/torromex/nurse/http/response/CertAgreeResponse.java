/*
 * Response whose CertAgree body holds a certificate type, an id and a cloud certificate record id.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class CertAgreeResponse extends BaseResponse {
    /**
     * Public, and also reachable through Lombok accessors.
     */
    public CertAgree body;

    /**
     * Not static, so each CertAgree instance belongs to an enclosing CertAgreeResponse instance.
     */
    @ToString
    public class CertAgree implements Serializable {
        @Getter
        @Setter
        private String certType;
        @Getter
        @Setter
        private String id;
        @Getter
        @Setter
        private String cloudCertRecordId;
    }
}
