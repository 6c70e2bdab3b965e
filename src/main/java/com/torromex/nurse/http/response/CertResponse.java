/*
 * Response whose body is a list of Cert records describing certificates by id, serial number,
 * issuer DN and not-after value.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class CertResponse extends BaseResponse {
    private List<Cert> body;

    public List<Cert> getBody() {
        return body;
    }

    public void setBody(List<Cert> body) {
        this.body = body;
    }

    @Setter
    @Getter
    @ToString
    public static class Cert implements Serializable {
        private String certId;
        private String dunUserName;
        private String certIssuerDn;
        private String certSn;
        private String certNotafter;
        /**
         * expired and updated hold the string -1 until set.
         */
        private String expired = "-1";
        private String updated = "-1";
    }
}
