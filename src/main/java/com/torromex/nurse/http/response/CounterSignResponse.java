/*
 * Describes one page of a paged listing. Body holds page counters and a list of CounterSign
 * records, and each CounterSign holds meeting fields and a list of SignDocument records. toString
 * walks this tree from the response down, with each List calling its elements' toString. All
 * accessors store and return values unchanged with no checks, so nulls and empty lists reach
 * callers exactly as they were set.
 */
package com.torromex.nurse.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class CounterSignResponse extends BaseResponse {

    /**
     * Null until setBody is called, so callers reading the paging fields or the list must check it
     * first.
     */
    private Body body;

    public void setBody(Body body) {
        this.body = body;
    }

    public Body getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "CounterSignResponse(body=" + this.getBody() + ")";
    }

    public static class Body implements Serializable {
        /**
         * The four paging values are strings, not numbers, so page arithmetic needs parsing first.
         * For example, pageAt "2" and totalPage "5" must become the integers 2 and 5 before
         * deciding whether a next page exists. Integer.parseInt throws NumberFormatException on
         * null or non-numeric text.
         */
        private String pageAt;
        private String pageSize;
        private String totalPage;
        private String totalRow;

        /**
         * Null until setList is called. An empty page and an unset list are distinct states, and
         * the getter hands back the stored list itself.
         */
        private List<CounterSign> list;

        @Override
        public String toString() {
            return "CounterSignResponse.Body(pageAt=" + this.getPageAt() + ", pageSize=" + this.getPageSize() + ", totalPage=" + this.getTotalPage() + ", totalRow=" + this.getTotalRow() + ", list=" + this.getList() + ")";
        }

        public void setList(List<CounterSign> list) {
            this.list = list;
        }

        public void setPageAt(String pageAt) {
            this.pageAt = pageAt;
        }

        public void setPageSize(String pageSize) {
            this.pageSize = pageSize;
        }

        public void setTotalPage(String totalPage) {
            this.totalPage = totalPage;
        }

        public void setTotalRow(String totalRow) {
            this.totalRow = totalRow;
        }

        public String getPageAt() {
            return pageAt;
        }

        public String getPageSize() {
            return pageSize;
        }

        public String getTotalPage() {
            return totalPage;
        }

        public String getTotalRow() {
            return totalRow;
        }

        public List<CounterSign> getList() {
            return list;
        }
    }

    public static class CounterSign implements Serializable {

        /**
         * Boxed Long, so both timestamps can be null. toString prints null for them, but unboxing
         * a null into a long throws NullPointerException.
         */
        private Long meetingCreateTime;
        private Long meetingDeadLine;
        private String meetingId;
        private String meetingName;
        /**
         * A primitive int, so it reads 0 until set, and 0 cannot be told apart from a status that
         * was never provided.
         */
        private int meetingStatus;
        private List<SignDocument> signDocumentList;
        /**
         * signedPerson and sumPerson are stored independently, and nothing ensures signedPerson is
         * at most sumPerson. A ratio computed from them must guard against sumPerson being 0: for
         * example, 3 divided by 0 in int arithmetic throws ArithmeticException.
         */
        private int signedPerson;
        private int sumPerson;

        public void setMeetingCreateTime(Long meetingCreateTime) {
            this.meetingCreateTime = meetingCreateTime;
        }

        public void setMeetingDeadLine(Long meetingDeadLine) {
            this.meetingDeadLine = meetingDeadLine;
        }

        public void setMeetingId(String meetingId) {
            this.meetingId = meetingId;
        }

        public void setMeetingName(String meetingName) {
            this.meetingName = meetingName;
        }

        public void setMeetingStatus(int meetingStatus) {
            this.meetingStatus = meetingStatus;
        }

        public void setSignDocumentList(List<SignDocument> signDocumentList) {
            this.signDocumentList = signDocumentList;
        }

        public void setSignedPerson(int signedPerson) {
            this.signedPerson = signedPerson;
        }

        public void setSumPerson(int sumPerson) {
            this.sumPerson = sumPerson;
        }

        @Override
        public String toString() {
            // Prints signDocumentList last, after the counts rather than in field order, and the
            // list expands into each SignDocument's own text.
            return "CounterSignResponse.CounterSign(meetingCreateTime=" + this.getMeetingCreateTime() + ", meetingDeadLine=" + this.getMeetingDeadLine() + ", meetingId=" + this.getMeetingId() + ", meetingName=" + this.getMeetingName() + ", meetingStatus=" + this.getMeetingStatus() + ", signedPerson=" + this.getSignedPerson() + ", sumPerson=" + this.getSumPerson() + ", signDocumentList=" + this.getSignDocumentList() + ")";
        }

        public Long getMeetingCreateTime() {
            return meetingCreateTime;
        }

        public Long getMeetingDeadLine() {
            return meetingDeadLine;
        }

        public String getMeetingId() {
            return meetingId;
        }

        public String getMeetingName() {
            return meetingName;
        }

        public int getMeetingStatus() {
            return meetingStatus;
        }

        public int getSignedPerson() {
            return signedPerson;
        }

        public int getSumPerson() {
            return sumPerson;
        }

        public List<SignDocument> getSignDocumentList() {
            return signDocumentList;
        }
    }

    public static class SignDocument implements Serializable {
        private String createTime;
        private String docFileUid;
        private String docName;
        private String docOriginFileUid;
        private String filePath;
        private String id;
        private String meetingId;
        /**
         * pageHeight and pageWidth are text while pageTotal is an int, so the size values need
         * parsing but the page count can be used directly.
         */
        private String pageHeight;
        /**
         * A primitive int, so it reads 0 until setPageTotal is called.
         */
        private int pageTotal;
        private String pageWidth;

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDocFileUid(String docFileUid) {
            this.docFileUid = docFileUid;
        }

        public void setDocName(String docName) {
            this.docName = docName;
        }

        public void setDocOriginFileUid(String docOriginFileUid) {
            this.docOriginFileUid = docOriginFileUid;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMeetingId(String meetingId) {
            this.meetingId = meetingId;
        }

        public void setPageHeight(String pageHeight) {
            this.pageHeight = pageHeight;
        }

        public void setPageTotal(int pageTotal) {
            this.pageTotal = pageTotal;
        }

        public void setPageWidth(String pageWidth) {
            this.pageWidth = pageWidth;
        }

        @Override
        public String toString() {
            // Follows declaration order, except that filePath, declared fifth, is printed last.
            return "CounterSignResponse.SignDocument(createTime=" + this.getCreateTime() + ", docFileUid=" + this.getDocFileUid() + ", docName=" + this.getDocName() + ", docOriginFileUid=" + this.getDocOriginFileUid() + ", id=" + this.getId() + ", meetingId=" + this.getMeetingId() + ", pageHeight=" + this.getPageHeight() + ", pageTotal=" + this.getPageTotal() + ", pageWidth=" + this.getPageWidth() + ", filePath=" + this.getFilePath() + ")";
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDocFileUid() {
            return docFileUid;
        }

        public String getDocName() {
            return docName;
        }

        public String getDocOriginFileUid() {
            return docOriginFileUid;
        }

        public String getId() {
            return id;
        }

        public String getMeetingId() {
            return meetingId;
        }

        public String getPageHeight() {
            return pageHeight;
        }

        public int getPageTotal() {
            return pageTotal;
        }

        public String getPageWidth() {
            return pageWidth;
        }

        public String getFilePath() {
            return filePath;
        }
    }

}
