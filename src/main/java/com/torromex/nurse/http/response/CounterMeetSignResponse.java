/*
 * Holds a response body made of one meeting id and a list of SignFile entries, each pairing a
 * document uid with a toSign string and a signature string. SignFile is nested in the response
 * class itself, not inside Body, so it is referenced as CounterMeetSignResponse.SignFile. Every
 * accessor stores or returns the value unchanged. toString nests from the response down through
 * Body to each SignFile.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class CounterMeetSignResponse extends BaseResponse {

    private Body body;

    public void setBody(Body body) {
        this.body = body;
    }

    public Body getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "CounterMeetSignResponse(body=" + this.getBody() + ")";
    }

    public static class Body implements Serializable {
        private String meetingId;
        /**
         * Null until setSignFiles is called. The getter returns the stored list itself, so changes
         * made through it are seen by this Body.
         */
        private List<SignFile> signFiles;

        @Override
        public String toString() {
            return "CounterMeetSignResponse.Body(meetingId=" + this.getMeetingId() + ", signFiles=" + this.getSignFiles() + ")";
        }

        public void setMeetingId(String meetingId) {
            this.meetingId = meetingId;
        }

        public void setSignFiles(List<SignFile> signFiles) {
            this.signFiles = signFiles;
        }

        public String getMeetingId() {
            return meetingId;
        }

        public List<SignFile> getSignFiles() {
            return signFiles;
        }
    }

    public static class SignFile implements Serializable {
        private String docFileUid;
        /**
         * toSign and signature are both kept as opaque text, and nothing here checks that one
         * matches the other.
         */
        private String toSign;
        private String signature;

        @Override
        public String toString() {
            return "CounterMeetSignResponse.SignFile(docFileUid=" + this.getDocFileUid() + ", toSign=" + this.getToSign() + ", signature=" + this.getSignature() + ")";
        }

        public void setDocFileUid(String docFileUid) {
            this.docFileUid = docFileUid;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public void setToSign(String toSign) {
            this.toSign = toSign;
        }

        public String getDocFileUid() {
            return docFileUid;
        }

        public String getToSign() {
            return toSign;
        }

        public String getSignature() {
            return signature;
        }
    }
}
