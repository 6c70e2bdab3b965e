/*
 * Wraps one Params object as the response body, holding a config value, an id, a post URL, a
 * business IP and a business port, each reached through a plain setter and getter.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

public class DunInitResponse extends BaseResponse {
    private Params body;

    public void setBody(Params body) {
        this.body = body;
    }

    public Params getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "DunInitResponse(body=" + this.getBody() + ")";
    }

    public static class Params implements Serializable {
        private String configValue;
        private String id;
        /**
         * The URL and the IP are kept as text, and neither is checked or parsed here.
         */
        private String dunPostUrl;
        private String dunBusinessIp;
        /**
         * Explicitly 0, which is also the int default, so a port that was never set cannot be told
         * apart from one set to 0. Nothing here checks that the value lies in any range.
         */
        private int dunBusinessPort = 0;

        @Override
        public String toString() {
            // Prints the port as a number, so an unset port shows as 0, while an unset string
            // field shows as null.
            return "DunInitResponse.Params(configValue=" + this.getConfigValue() + ", id=" + this.getId() + ", dunPostUrl=" + this.getDunPostUrl() + ", dunBusinessIp=" + this.getDunBusinessIp() + ", dunBusinessPort=" + this.getDunBusinessPort() + ")";
        }

        public void setConfigValue(String configValue) {
            this.configValue = configValue;
        }

        public void setDunBusinessIp(String dunBusinessIp) {
            this.dunBusinessIp = dunBusinessIp;
        }

        public void setDunBusinessPort(int dunBusinessPort) {
            this.dunBusinessPort = dunBusinessPort;
        }

        public void setDunPostUrl(String dunPostUrl) {
            this.dunPostUrl = dunPostUrl;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getConfigValue() {
            return configValue;
        }

        public String getId() {
            return id;
        }

        public String getDunPostUrl() {
            return dunPostUrl;
        }

        public String getDunBusinessIp() {
            return dunBusinessIp;
        }

        public int getDunBusinessPort() {
            return dunBusinessPort;
        }
    }
}
