/*
 * Response whose body is a list of Cert entries, each giving a certificate's id, user name, issuer
 * DN and not-after value plus expired and updated flags, all kept as strings.
 */
package com.torromex.nurse.http.response;

import java.io.Serializable;
import java.util.List;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class QueryCertResponse extends BaseResponse {

    private List<Cert> body;

    @Setter
    @ToString
    public static class Cert implements Serializable {

        private String certId;
        private String dunUserName;
        private String certIssuerDn;
        private String certNotafter;
        /**
         * Both flags start as "-1", so a Cert whose setters were never called for them reads "-1"
         * rather than null.
         */
        private String expired = "-1";
        private String updated = "-1";

        public String getCertId() {
            return certId;
        }

        public String getDunUserName() {
            return dunUserName;
        }

        public String getCertIssuerDn() {
            return certIssuerDn;
        }

        public String getCertNotafter() {
            return certNotafter;
        }

        public String getExpired() {
            return expired;
        }

        public String getUpdated() {
            return updated;
        }
    }

    /**
     * Returns null until setBody is called; an empty list and a missing list are different cases.
     */
    public List<Cert> getBody() {
        return body;
    }
}
