/*
 * Response type carrying one Body with two strings, meetingName and signUrl, each stored by its
 * own setter and read back unchanged. toString nests the body's text, so a body with meetingName a
 * and signUrl b prints AddMeetResponse(body=AddMeetResponse.Body(meetingName=a, signUrl=b)), and
 * an unset body prints body=null.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

public class AddMeetResponse extends BaseResponse {

    @Override
    public String toString() {
        return "AddMeetResponse(body=" + getBody() + ")";
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public Body getBody() {

        return body;
    }

    private Body body;

    public static class Body implements Serializable {

        @Override
        public String toString() {
            return "AddMeetResponse.Body(meetingName=" + getMeetingName() + ", signUrl=" + getSignUrl() + ")";
        }

        private String meetingName;

        public void setMeetingName(String meetingName) {
            this.meetingName = meetingName;
        }

        public void setSignUrl(String signUrl) {
            this.signUrl = signUrl;
        }

        private String signUrl;

        public String getMeetingName() {
            return meetingName;
        }

        public String getSignUrl() {
            return signUrl;
        }
    }
}
