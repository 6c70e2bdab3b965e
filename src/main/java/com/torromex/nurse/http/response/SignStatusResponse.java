/*
 * Carries one SignStatus record of three counts as the response body. SignStatus is a static
 * nested Serializable class, so it can be serialized without the wrapper.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

public class SignStatusResponse extends BaseResponse {

    private SignStatus body;

    @Override
    public String toString() {
        return "SignStatusResponse(body=" + this.getBody() + ")";
    }

    public void setBody(SignStatus body) {
        this.body = body;
    }

    public SignStatus getBody() {
        return this.body;
    }

    public static class SignStatus implements Serializable {
        /**
         * The three counts are ints stored as given and default to 0. Nothing checks that
         * failCount plus successCount equals totalCount, so values such as 2, 5 and 10 are held
         * unchanged.
         */
        private int failCount;
        private int successCount;
        private int totalCount;

        @Override
        public String toString() {
            return "SignStatusResponse.SignStatus(failCount=" + this.getFailCount() + ", successCount=" + this.getSuccessCount() + ", totalCount=" + this.getTotalCount() + ")";
        }

        public void setFailCount(int failCount) {
            this.failCount = failCount;
        }

        public void setSuccessCount(int successCount) {
            this.successCount = successCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public int getFailCount() {
            return this.failCount;
        }

        public int getSuccessCount() {
            return this.successCount;
        }

        public int getTotalCount() {
            return this.totalCount;
        }
    }
}
