/*
 * Carries the app version check reply: body is a single Version record whose fields are all
 * strings, read through hand-written getters while setters and toString come from Lombok.
 */
package com.torromex.nurse.http.response;

import java.io.Serializable;

import lombok.Setter;
import lombok.ToString;

/**
 * app版本更新
 */
@Setter
@ToString
public class VersionResponse extends BaseResponse {

    /** 版本体 */
    private Version body;

    @Setter
    @ToString
    public static class Version implements Serializable {

        private String id;
        private String deleted;
        private String createTime;
        private String updateTime;
        private String name;
        /**
         * The version number is kept as a String, so ordering by string comparison would place
         * "10" before "9"; it must be parsed before it is compared.
         */
        private String number;
        private String note;

        public String getId() {
            return id;
        }

        public String getDeleted() {
            return deleted;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public String getNote() {
            return note;
        }
    }

    /**
     * Returns null until setBody is called, since the field has no initial value.
     */
    public Version getBody() {
        return body;
    }
}
